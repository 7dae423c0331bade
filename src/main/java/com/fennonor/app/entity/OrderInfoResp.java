package com.fennonor.app.entity;

/**
 * Order head from bizorder/getinfo.
 */
public class OrderInfoResp {
}
