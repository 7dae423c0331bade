/*
 * Reads and writes MyEntityCardResp rows in the application's shared FinalDb: listing by cid,
 * keyword search over card name and number, and save-or-update keyed on the offline card id.
 * Filter values are rendered with sqlLiteral or escapeQuotes before being concatenated into WHERE
 * strings. When no shared database existed at construction, every query returns an empty list and
 * every write does nothing.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MyEntityCardResp;
import com.fennonor.cardtoon.activity.CardToonApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyEntityCardTableHelper {
	
	private static final String Tag = "MyEntityCardTableHelper";
	private Context context;
	private FinalDb db;
	
	public MyEntityCardTableHelper(Context aContext){
		context = aContext;
		if(CardToonApplication.getInstance().shareDb!=null){
			db = CardToonApplication.getInstance().shareDb;
		}
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeQuotes(String value){
		return value == null ? null : value.replace("'", "''");
	}

	// Keeps numeric values as they are and writes any other value as a quoted SQL string literal
	private static String sqlLiteral(String value){
		if(value == null){
			return "NULL";
		}
		if(value.matches("-?\\d+(\\.\\d+)?")){
			return value;
		}
		return "'" + escapeQuotes(value) + "'";
	}
	
	public List<MyEntityCardResp> getMyEntityCard(String cid){
		// A cid of 42 yields cid = 42, while ab'c yields cid = 'ab''c', and null yields cid =
		// NULL.
		String whereStr = " cid = "+sqlLiteral(cid);
		String sortStr = "creationtime";
		if(db!=null){
			return db.findAllByWhere(MyEntityCardResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyEntityCardResp>();
		}
		
	}
	
	public List<MyEntityCardResp> searchMyEntityCard(String keywords){
		keywords = escapeQuotes(keywords);
		// No cid clause is added, so cards of every cid can match; a null keyword yields the
		// pattern '%null%'.
		String whereStr = " cardname LIKE '%"+keywords+"%' OR cardnum LIKE '%"+keywords+"%' ";
		String sortStr = "creationtime";
		if(db!=null){
			return db.findAllByWhere(MyEntityCardResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyEntityCardResp>();
		}
		
	}

	
	
	/**
	 * 缓存数据
	 */
	public void saveMyEntityCard(MyEntityCardResp entity){
		if(db!=null){
			if(entity!=null){
				// Looks the entity up by its offline card id, then updates the existing row or
				// inserts a new one, so repeated saves do not duplicate a card.
				MyEntityCardResp model = db.findById(entity.getOffinecardid(), MyEntityCardResp.class);
				if(model==null){
					Log.e(Tag, "insert db :"+entity.getCardname()+" "+entity.getOffinecardid());
					db.save(entity);
				}else{
					db.update(entity);
					Log.e(Tag, "update db :"+entity.getCardname()+" "+entity.getOffinecardid());
				}
			}
		}
	}
	
	public void deleteMyEntityCard(MyEntityCardResp entity){
		if(db!=null){
			if(entity!=null){
				// Removes the entity's row; nothing happens when db or entity is null.
				Log.e(Tag, "del db :"+entity.getOffinecardid()+" "+entity.getCardname());
				db.delete(entity);
			}
		}
	}
	
	
}
