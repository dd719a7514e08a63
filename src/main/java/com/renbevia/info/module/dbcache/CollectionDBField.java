/*
 * ORMLite entity for a collected entry, keyed by url, that stores a data string, a kind (NORMAL,
 * IMAGE or VIDEO), the collection time and the owning user id. The column-name constants let
 * queries filter by user or by kind.
 */
package com.renbevia.info.module.dbcache;

import com.j256.ormlite.field.DatabaseField;

public class CollectionDBField {

	public static final String TABLE_NAME = "collectiondbfield";

	public static final String USERID_COLUMNNAME = "userId";

	public static final String TYPE_COLUMNNAME = "type";

	public static final int NORMAL = 1;
	public static final int IMAGE = 2;
	public static final int VIDEO = 3;

	@DatabaseField(canBeNull = false, id = true)
	public String url;

	@DatabaseField(canBeNull = false)
	public String data;

	@DatabaseField(canBeNull = false)
	public int type;

	@DatabaseField(canBeNull = false)
	public long collecTime;

	@DatabaseField(canBeNull = false)
	public int userId;

	@Override
	public String toString() {
		return "CollectionDBField [url=" + url + ", data=" + data
				+ ", shareName=" + type + ", collecTime=" + collecTime + "]";
	}

}
