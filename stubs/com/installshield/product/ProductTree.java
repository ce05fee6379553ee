/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.product.wizardbeans.SetupType;
import com.installshield.util.BeanProperties;
import com.installshield.wizard.Wizard;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The product definition (/product.xml): the product, its features and actions, setup types and the
 * uninstaller archive. Element names: product, feature, action (class="..."), setupType, uninstaller;
 * every other attribute is a bean property.
 */
public class ProductTree {
    private static ProductTree current;

    private SoftwareObject root;
    private final Map<String, ProductBean> beans = new LinkedHashMap<String, ProductBean>();
    private final List<SetupType> setupTypes = new ArrayList<SetupType>();
    private final UninstallerArchive uninstallerArchive = new UninstallerArchive();
    /** beanId (or "" for the product) -> property -> value, kept for the uninstaller. */
    private final Map<String, Map<String, Object>> retained = new LinkedHashMap<String, Map<String, Object>>();

    public static synchronized ProductTree current() {
        if (current == null) {
            current = new ProductTree();
            current.root = new SoftwareObject();
        }
        return current;
    }

    public static ProductTree load(InputStream in) throws Exception {
        ProductTree tree = new ProductTree();
        current = tree;
        Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        tree.root = (SoftwareObject) tree.read(top, null);
        return tree;
    }

    private ProductBean read(Element element, ProductBean parent) throws Exception {
        String tag = element.getTagName();
        Object bean;
        if ("setupType".equals(tag)) {
            bean = new SetupType();
            setupTypes.add((SetupType) bean);
        } else if ("uninstaller".equals(tag)) {
            bean = uninstallerArchive;
        } else if ("product".equals(tag)) {
            bean = new SoftwareObject();
        } else if ("feature".equals(tag)) {
            bean = new ProductFeature();
        } else {
            bean = Class.forName(element.getAttribute("class")).newInstance();
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            String value = attributes.item(i).getNodeValue();
            if ("uid".equals(name)) {
                ((SoftwareObject) bean).getKey().setUID(value);
            } else if ("version".equals(name)) {
                ((SoftwareObject) bean).getKey().setVersion(new SoftwareVersion(value));
            } else if (!"class".equals(name)) {
                BeanProperties.set(bean, name, resolve(value));
            }
        }
        if (!(bean instanceof ProductBean)) {
            return null;
        }
        ProductBean productBean = (ProductBean) bean;
        if (parent != null) {
            parent.add(productBean);
        }
        if (productBean.getBeanId() != null) {
            beans.put(productBean.getBeanId(), productBean);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                read((Element) n, productBean);
            }
        }
        return productBean;
    }

    public SoftwareObject getRoot() { return root; }

    public List<SetupType> getSetupTypes() { return setupTypes; }

    public Map<String, Map<String, Object>> getRetained() { return retained; }

    /** The bean with that id; null is the product itself. */
    public ProductBean getBean(String beanId) {
        return beanId == null ? root : beans.get(beanId);
    }

    /** Every bean, product first, in tree order. */
    public List<ProductBean> getAllBeans() {
        List<ProductBean> all = new ArrayList<ProductBean>();
        collect(root, all);
        return all;
    }

    private static void collect(ProductBean bean, List<ProductBean> all) {
        all.add(bean);
        for (ProductBean child : bean.children()) {
            collect(child, all);
        }
    }

    public String getInstallLocation(ProductBean bean) {
        return bean.getAbsoluteInstallLocation();
    }

    public UninstallerArchive getUninstallerArchive() {
        return uninstallerArchive;
    }

    public String resolve(String text) {
        return Wizard.current().getServices().resolveString(text);
    }

    /** A $P path: "beanId.property.path" on a bean with that id, else a property path of the product. */
    public Object getProperty(String path) {
        int dot = path.indexOf('.');
        ProductBean bean = dot < 0 ? null : beans.get(path.substring(0, dot));
        if (bean != null) {
            return getProperty(bean, path.substring(dot + 1));
        }
        return getProperty(root, path);
    }

    private Object getProperty(ProductBean bean, String path) {
        if ("absoluteInstallLocation".equals(path)) {
            return bean.getAbsoluteInstallLocation();
        }
        return BeanProperties.get(bean, path);
    }

    public Object getProperty(String beanId, String property) {
        ProductBean bean = getBean(beanId);
        if (bean == null) {
            throw new IllegalArgumentException("no product bean " + beanId);
        }
        return getProperty(bean, property);
    }

    public void setProperty(String beanId, String property, Object value, boolean retain) {
        ProductBean bean = getBean(beanId);
        if (bean == null) {
            throw new IllegalArgumentException("no product bean " + beanId);
        }
        BeanProperties.set(bean, property, value);
        if (retain) {
            String key = beanId == null ? "" : beanId;
            if (!retained.containsKey(key)) {
                retained.put(key, new LinkedHashMap<String, Object>());
            }
            retained.get(key).put(property, value);
        }
    }

    /** The active product actions in tree order: what an install runs. */
    public List<ProductAction> getActiveActions() {
        List<ProductAction> actions = new ArrayList<ProductAction>();
        for (ProductBean bean : getAllBeans()) {
            if (bean instanceof ProductAction && bean.isEffectivelyActive()) {
                actions.add((ProductAction) bean);
            }
        }
        return actions;
    }

    /** The active features in tree order: what an install puts on the disk. */
    public SoftwareObject[] getInstallSequence() {
        List<SoftwareObject> sequence = new ArrayList<SoftwareObject>();
        for (ProductBean bean : getAllBeans()) {
            if (bean != root && bean instanceof SoftwareObject && bean.isEffectivelyActive()) {
                sequence.add((SoftwareObject) bean);
            }
        }
        return sequence.toArray(new SoftwareObject[sequence.size()]);
    }
}
