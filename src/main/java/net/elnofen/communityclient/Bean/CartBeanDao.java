/*
 * Maps CartBean objects to rows of the SQLite table CART_BEAN through greenDAO's AbstractDao,
 * keyed by CommodityId in the _id column. Column order is fixed in places that must agree: the
 * Properties ordinals 0–6, the createTable column list and the cursor offsets in readEntity.
 * bindValues uses the same order as 1-based positions 1–7. Writes go through bindValues and reads
 * through readKey and readEntity, and after an insert updateKeyAfterInsert copies the new row id
 * back into the entity.
 */
package net.elnofen.communityclient.Bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CART_BEAN".
 */
public class CartBeanDao extends AbstractDao<CartBean, Long> {

    public static final String TABLENAME = "CART_BEAN";

    /**
     * Properties of entity CartBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * Only CommodityId is the key, mapped to _id.
         */
        public final static Property CommodityId = new Property(0, Long.class, "CommodityId", true, "_id");
        public final static Property StoreId = new Property(1, String.class, "StoreId", false, "STORE_ID");
        public final static Property Name = new Property(2, String.class, "Name", false, "NAME");
        public final static Property Price = new Property(3, float.class, "Price", false, "PRICE");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property HeadImage = new Property(5, String.class, "HeadImage", false, "HEAD_IMAGE");
        public final static Property ProductImg = new Property(6, String.class, "productImg", false, "PRODUCT_IMG");
    }


    public CartBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CartBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is an INTEGER PRIMARY KEY it is SQLite's rowid, so a row inserted with a
        // null CommodityId gets a generated id. PRICE and COUNT are NOT NULL to match the
        // primitive float and int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"CART_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: CommodityId
                "\"STORE_ID\" TEXT," + // 1: StoreId
                "\"NAME\" TEXT," + // 2: Name
                "\"PRICE\" REAL NOT NULL ," + // 3: Price
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"HEAD_IMAGE\" TEXT," + // 5: HeadImage
                "\"PRODUCT_IMG\" TEXT);"); // 6: productImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CART_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CartBean entity) {
        // Null fields below are simply not bound and statements are reused, so clearing first
        // stops a previous entity's values leaking into this row. An unbound parameter is written
        // as NULL.
        stmt.clearBindings();
 
        Long CommodityId = entity.getCommodityId();
        if (CommodityId != null) {
            stmt.bindLong(1, CommodityId);
        }
 
        String StoreId = entity.getStoreId();
        if (StoreId != null) {
            stmt.bindString(2, StoreId);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
        // Price and count are primitives, so they are always bound; the float price is widened to
        // double for the REAL column.
        stmt.bindDouble(4, entity.getPrice());
        stmt.bindLong(5, entity.getCount());
 
        String HeadImage = entity.getHeadImage();
        if (HeadImage != null) {
            stmt.bindString(6, HeadImage);
        }
 
        String productImg = entity.getProductImg();
        if (productImg != null) {
            stmt.bindString(7, productImg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CartBean entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; both
        // must change together when a column changes.
        stmt.clearBindings();
 
        Long CommodityId = entity.getCommodityId();
        if (CommodityId != null) {
            stmt.bindLong(1, CommodityId);
        }
 
        String StoreId = entity.getStoreId();
        if (StoreId != null) {
            stmt.bindString(2, StoreId);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(3, Name);
        }
        stmt.bindDouble(4, entity.getPrice());
        stmt.bindLong(5, entity.getCount());
 
        String HeadImage = entity.getHeadImage();
        if (HeadImage != null) {
            stmt.bindString(6, HeadImage);
        }
 
        String productImg = entity.getProductImg();
        if (productImg != null) {
            stmt.bindString(7, productImg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which lets them follow
        // other columns as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CartBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so they come back as null, while the NOT NULL
        // price and count are read directly.
        CartBean entity = new CartBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // CommodityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // StoreId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Name
            cursor.getFloat(offset + 3), // Price
            cursor.getInt(offset + 4), // count
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // HeadImage
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // productImg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CartBean entity, int offset) {
        // Refills an existing entity in place, using the same column layout as the
        // constructor-based readEntity.
        entity.setCommodityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoreId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.getFloat(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
        entity.setHeadImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProductImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CartBean entity, long rowId) {
        // Receives the row id SQLite assigned on insert, so the entity's key matches its row
        // afterward.
        entity.setCommodityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CartBean entity) {
        if(entity != null) {
            return entity.getCommodityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CartBean entity) {
        // Expects a non-null entity; a null CommodityId means it has no key yet.
        return entity.getCommodityId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on this DAO, which CartDao.update relies on.
        return true;
    }
    
}
