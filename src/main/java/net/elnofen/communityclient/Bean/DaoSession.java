/*
 * Gives one session its own copy of the CartBeanDao configuration, with an identity scope of the
 * requested type, and the DAO built on that copy.
 */
package net.elnofen.communityclient.Bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cartBeanDaoConfig;
    private final CartBeanDao cartBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is not shared with other sessions built from the
        // same map; a map without CartBeanDao makes get return null and clone throw.
        cartBeanDaoConfig = daoConfigMap.get(CartBeanDao.class).clone();
        cartBeanDaoConfig.initIdentityScope(type);

        cartBeanDao = new CartBeanDao(cartBeanDaoConfig, this);

        registerDao(CartBean.class, cartBeanDao);
    }

    /**
     * Empties only this session's cached entities; rows in the database stay.
     */
    public void clear() {
        cartBeanDaoConfig.clearIdentityScope();
    }

    public CartBeanDao getCartBeanDao() {
        return cartBeanDao;
    }
}
