/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.service.product;

import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.wizard.service.ServiceException;

import java.util.Properties;

/** The product tree of a product definition (a null bean id is the product itself). */
public interface ProductService {
    Object getProductBeanProperty(String productUrl, String beanId, String property) throws ServiceException;

    void setProductBeanProperty(String productUrl, String beanId, String property, Object value) throws ServiceException;

    void setRetainedProductBeanProperty(String productUrl, String beanId, String property, Object value) throws ServiceException;

    SoftwareObject[] getCurrentSoftwareObjectInstallSequence(String productUrl) throws ServiceException;

    RequiredBytesTable getRequiredBytes(String productUrl, String beanId) throws ServiceException;

    Properties[] getProductBeanChildren(String productUrl, String beanId, String[] properties, Properties filter) throws ServiceException;
}
