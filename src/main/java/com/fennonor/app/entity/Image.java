/*
 * Declares an empty type with no fields or behaviour.
 */
package com.fennonor.app.entity;

public class Image {
}
