/*
 * Computes the disk space the install needs, counting features only when at least one of the
 * AppServerbean, WebServerbean or tomcatbean beans in product.xml is active. Space is summed from
 * the product service's per-bean tables over the features in the current install sequence whose
 * bean IDs end with Bean.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductFeature;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.actions.AddRequiredBytes;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

public class ContainerAddRequiredBytes extends AddRequiredBytes {

	public void build(ProductBuilderSupport support) {
		super.build(support);
		try {
			support.putPackage("com.sun.jwsdp.installer");
			support.putPackage("com.installshield.wizard.service", true);
			support.putPackage(
					"com.installshield.product.actions", true);
		} catch (IOException e) {
			support.logEvent(this, "err", 
					getClass().getName() + ".build() method failed");
		}
		support.putRequiredService("productService");
	}

	public RequiredBytesTable getRequiredBytes() {
		RequiredBytesTable table = new RequiredBytesTable();
		ProductService ps;
		try {
			ps = (ProductService) getService("productService");
			
			Boolean appServerInstalled = (Boolean)ps.getProductBeanProperty("/product.xml", "AppServerbean", "active");
			Boolean webServerInstalled = (Boolean)ps.getProductBeanProperty("/product.xml", "WebServerbean", "active");
			Boolean tomcatInstalled = (Boolean)ps.getProductBeanProperty("/product.xml", "tomcatbean", "active");
			
			// If none of the three beans is active, the empty table is returned and no bytes are
			// added.
			if (appServerInstalled.equals(Boolean.TRUE) || 
				webServerInstalled.equals(Boolean.TRUE) ||
				tomcatInstalled.equals(Boolean.TRUE) ){

				SoftwareObject[] so = ps
						.getCurrentSoftwareObjectInstallSequence("/product.xml");

				for (int i = 0; i < so.length; i++) {
					if (so[i] instanceof ProductFeature) {
						String beanId = ((ProductFeature) so[i]).getBeanId();
						String suffix = "Bean";
	
						// The match is case-sensitive: an ID such as fooBean counts, while one
						// ending in lowercase bean does not.
						if (beanId.endsWith(suffix)){
							RequiredBytesTable featureTable = ps
									.getRequiredBytes("/product.xml", beanId);
							table.addBytes(featureTable);
						}
					}
				}
			}
		} catch (ServiceException se) {
			// A service failure is logged, and the table built so far is returned, which may hold
			// bytes from features added before the error.
			logEvent(this, "err", 
					getClass().getName() + ".getRequiredBytes() method failed: " + 
					se.toString());
		}
		return table;
	}

}
