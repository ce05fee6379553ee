/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.service.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.util.BeanProperties;
import com.installshield.wizard.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The product service over the loaded product tree. */
public class ProductServiceImpl implements ProductService {

    /**
     * This stub ignores productUrl: every method works on whatever ProductTree.current() holds, so
     * only the one loaded product can be reached, whereas the framework's product service looks up
     * the product that the URL names.
     */
    private static ProductTree tree() {
        return ProductTree.current();
    }

    public Object getProductBeanProperty(String productUrl, String beanId, String property) throws ServiceException {
        try {
            return tree().getProperty(beanId, property);
        } catch (RuntimeException e) {
            throw new ServiceException(e);
        }
    }

    public void setProductBeanProperty(String productUrl, String beanId, String property, Object value) throws ServiceException {
        try {
            tree().setProperty(beanId, property, value, false);
        } catch (RuntimeException e) {
            throw new ServiceException(e);
        }
    }

    public void setRetainedProductBeanProperty(String productUrl, String beanId, String property, Object value) throws ServiceException {
        try {
            tree().setProperty(beanId, property, value, true);
        } catch (RuntimeException e) {
            throw new ServiceException(e);
        }
    }

    public SoftwareObject[] getCurrentSoftwareObjectInstallSequence(String productUrl) {
        return tree().getInstallSequence();
    }

    /** What the actions under the bean need on the disk. */
    public RequiredBytesTable getRequiredBytes(String productUrl, String beanId) throws ServiceException {
        ProductBean bean = tree().getBean(beanId);
        if (bean == null) {
            throw new ServiceException(404, "no product bean " + beanId);
        }
        RequiredBytesTable table = new RequiredBytesTable();
        for (ProductBean child : bean.children()) {
            if (child instanceof ProductAction) {
                table.addBytes(((ProductAction) child).getRequiredBytes());
            }
        }
        return table;
    }

    /** The children whose class is or extends the filter's "filter.class", each with the properties asked for. */
    public Properties[] getProductBeanChildren(String productUrl, String beanId, String[] properties, Properties filter) throws ServiceException {
        ProductBean bean = tree().getBean(beanId);
        List<Properties> found = new ArrayList<Properties>();
        try {
            Class<?> type = Class.forName(filter.getProperty("filter.class", ProductBean.class.getName()));
            for (ProductBean child : bean.children()) {
                if (type.isInstance(child)) {
                    Properties values = new Properties();
                    for (String name : properties) {
                        Object value = BeanProperties.get(child, name);
                        if (value != null) {
                            values.setProperty(name, value.toString());
                        }
                    }
                    found.add(values);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new ServiceException(e);
        }
        return found.toArray(new Properties[found.size()]);
    }
}
