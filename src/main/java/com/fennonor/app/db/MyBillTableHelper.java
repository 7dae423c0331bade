/*
 * Builds SQL WHERE strings from bill filters and runs them on the application's shared FinalDb,
 * sorted by creationtime, returning MyBillResp lists. Filters are the cid, the offline card id
 * (column offinecardid), a keyword and a day range. Before concatenation, ids go through
 * sqlLiteral and the keyword through escapeQuotes. Day bounds are widened to 00:00:00 and 23:59:59
 * and converted with DateUtils.getLongDateString before comparison with creationtime. When no
 * shared database existed at construction, queries return empty lists and save and delete do
 * nothing.
 */
package com.fennonor.app.db;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.MyBillResp;
import com.fennonor.app.helper.DateUtils;
import com.fennonor.cardtoon.activity.CardToonApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyBillTableHelper {
	
	private static final String Tag = "MyBillTableHelper";
	private Context context;
	/**
	 * Set only if the application's shared database exists when this helper is built; it is never
	 * refreshed later, so every method checks it for null.
	 */
	private FinalDb db;
	
	public MyBillTableHelper(Context aContext){
		context = aContext;
		if(CardToonApplication.getInstance().shareDb!=null){
			db = CardToonApplication.getInstance().shareDb;
		}
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escapeQuotes(String value){
		// For example, O'Brien becomes O''Brien; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	// Keeps numeric values as they are and writes any other value as a quoted SQL string literal
	private static String sqlLiteral(String value){
		if(value == null){
			return "NULL";
		}
		// Matches an optional minus sign, digits and an optional decimal part, so -12 and 3.50
		// stay unquoted; 12a, +5 or 1e5 fall through to quoting.
		if(value.matches("-?\\d+(\\.\\d+)?")){
			return value;
		}
		return "'" + escapeQuotes(value) + "'";
	}
	
	public List<MyBillResp> getMyBillList(String condition,String cid,String offlinecardid){
		// The condition must be non-null: escapeQuotes passes null through and the length check
		// below would then throw NullPointerException.
		condition = escapeQuotes(condition);
		cid = sqlLiteral(cid);
		offlinecardid = sqlLiteral(offlinecardid);
		String whereStr = "";
		if(condition.length()>0){
			// A non-empty keyword matches as a substring of either content or amount, and the OR
			// is parenthesised so the cid and card filters still apply to both branches.
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ";
		}else{
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid;
		}
		// Used as the ORDER BY column, so results come back in creation order.
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
		
	}
	
	public List<MyBillResp> getMyBillListWithStartAndEndTime(String condition,String cid,String offlinecardid,String startTime,String endTime){
		condition = escapeQuotes(condition);
		cid = sqlLiteral(cid);
		offlinecardid = sqlLiteral(offlinecardid);
		// A day string gets a start-of-day time here and an end-of-day time below, so the range
		// covers both whole days once getLongDateString converts them.
		startTime = startTime+" 00:00:00";
		endTime = endTime+" 23:59:59";
		String whereStr = "";
		if(condition.length()>0){
			// BETWEEN is inclusive, so records stamped exactly at 00:00:00 on the start day or
			// 23:59:59 on the end day are included.
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime BETWEEN "+DateUtils.getLongDateString(startTime)+" AND "+DateUtils.getLongDateString(endTime)+" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ";
		}else{
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime BETWEEN "+DateUtils.getLongDateString(startTime)+" AND "+DateUtils.getLongDateString(endTime);
		}
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
	}

	public List<MyBillResp> getMyBillListWithStartTime(String condition,String cid,String offlinecardid,String startTime){
		condition = escapeQuotes(condition);
		cid = sqlLiteral(cid);
		offlinecardid = sqlLiteral(offlinecardid);
		startTime = startTime+" 00:00:00";
		String whereStr = "";
		if(condition.length()>0){
			// Strict greater-than, so a record stamped exactly at 00:00:00 on the start day is not
			// returned.
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime > "+DateUtils.getLongDateString(startTime)+" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ";
		}else{
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime > "+DateUtils.getLongDateString(startTime);
		}
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
	}

	public List<MyBillResp> getMyBillListWithEndTime(String condition,String cid,String offlinecardid,String endTime){
		condition = escapeQuotes(condition);
		cid = sqlLiteral(cid);
		offlinecardid = sqlLiteral(offlinecardid);
		endTime = endTime+" 23:59:59";
		String whereStr = "";
		if(condition.length()>0){
			// Strict less-than, so a record stamped exactly at 23:59:59 on the end day is not
			// returned.
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime < "+DateUtils.getLongDateString(endTime)+" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ";
		}else{
			whereStr = " cid = "+cid+" AND offinecardid = "+offlinecardid+" AND creationtime < "+DateUtils.getLongDateString(endTime);
		}
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
	}
	
	/**
	 * Combines every filter in one method: an empty start or end string leaves that side of the
	 * range open, and an empty condition skips the keyword filter. All three strings must be
	 * non-null, since their lengths are read.
	 */
	public List<MyBillResp> searchMyBillTable(String cid,String offlinecardid,String condition,String startTime,String endTime){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" cid = "+sqlLiteral(cid)+" AND offinecardid = "+sqlLiteral(offlinecardid));
		String startString = startTime+" 00:00:00";
		String endString = endTime+" 23:59:59";
		
		// Both days give BETWEEN, only a start gives greater-than, only an end gives less-than,
		// and neither adds no date clause at all.
		if(startTime.length()>0){
			if(endTime.length()>0){
				buffer.append(" AND creationtime BETWEEN "+DateUtils.getLongDateString(startString)+" AND "+DateUtils.getLongDateString(endString));
			}else{
				buffer.append(" AND creationtime > "+DateUtils.getLongDateString(startString));
			}
		}else if(endTime.length()>0){
			buffer.append(" AND creationtime < "+DateUtils.getLongDateString(endString));
		}
		// Escaping happens just before use; a null condition throws at the length check.
		condition = escapeQuotes(condition);
		if(condition.length()>0){
			buffer.append(" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ");
		}
		String whereStr = buffer.toString();
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
	}

	/**
	 * Same filtering as searchMyBillTable but without the offline card clause, so bills of every
	 * card under the cid are returned.
	 */
	public List<MyBillResp> searchAllMyBillTable(String cid,String condition,String startTime,String endTime){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" cid = "+sqlLiteral(cid));
		String startString = startTime+" 00:00:00";
		String endString = endTime+" 23:59:59";
		
		if(startTime.length()>0){
			if(endTime.length()>0){
				buffer.append(" AND creationtime BETWEEN "+DateUtils.getLongDateString(startString)+" AND "+DateUtils.getLongDateString(endString));
			}else{
				buffer.append(" AND creationtime > "+DateUtils.getLongDateString(startString));
			}
		}else if(endTime.length()>0){
			buffer.append(" AND creationtime < "+DateUtils.getLongDateString(endString));
		}
		condition = escapeQuotes(condition);
		if(condition.length()>0){
			buffer.append(" AND (content LIKE '%"+condition+"%' OR amount LIKE '%"+condition+"%') ");
		}
		String whereStr = buffer.toString();
		String sortStr = " creationtime ";
		if(db!=null){
			return db.findAllByWhere(MyBillResp.class, whereStr,sortStr);
		}else{
			return new ArrayList<MyBillResp>();
		}
	}

	
	
	/**
	 * 缓存数据
	 */
	public void saveMyBill(MyBillResp entity){
		// Inserts the entity as a new row with no existence check, so saving the same bill twice
		// stores two rows; null db or entity is silently ignored.
		if(db!=null){
			if(entity!=null){
				Log.e(Tag, "insert db :"+entity.getOffinecardid()+" "+entity.getContent()+" "+entity.getCid());
				db.save(entity);
			}
		}
	}
	
	/**
	 * Removes the entity's row from the shared database; nothing happens when db or entity is
	 * null.
	 */
	public void deleteMyBill(MyBillResp entity){
		if(db!=null){
			if(entity!=null){
				Log.e(Tag, "insert db :"+entity.getOffinecardid()+" "+entity.getContent());
				db.delete(entity);
			}
		}
	}
	
	
}
