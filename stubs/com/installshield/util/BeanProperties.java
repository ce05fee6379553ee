/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reads dotted property paths and sets properties from text, through JavaBeans accessors, public fields or static accessors. */
public class BeanProperties {

    public static Object get(Object bean, String path) {
        for (String name : path.split("\\.")) {
            if (bean == null) {
                return null;
            }
            try {
                PropertyDescriptor pd = find(bean.getClass(), name);
                if (pd != null && pd.getReadMethod() != null) {
                    bean = pd.getReadMethod().invoke(bean);
                } else {
                    bean = field(bean, name);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("no property " + name + " on " + bean.getClass().getName(), e);
            }
        }
        return bean;
    }

    /** A public field, else a static getter (JavaBeans leave those out). */
    private static Object field(Object bean, String name) throws Exception {
        try {
            return bean.getClass().getField(name).get(bean);
        } catch (NoSuchFieldException e) {
            String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            return bean.getClass().getMethod(getter).invoke(bean);
        }
    }

    public static void set(Object bean, String name, Object value) {
        try {
            PropertyDescriptor pd = find(bean.getClass(), name);
            if (pd != null && pd.getWriteMethod() != null) {
                Method write = pd.getWriteMethod();
                write.invoke(bean, convert(value, write.getParameterTypes()[0]));
            } else {
                try {
                    Field field = bean.getClass().getField(name);
                    field.set(bean, convert(value, field.getType()));
                } catch (NoSuchFieldException e) {
                    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    bean.getClass().getMethod(setter, String.class).invoke(bean, value);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot set " + name + " on " + bean.getClass().getName() + ": " + e, e);
        }
    }

    private static PropertyDescriptor find(Class<?> type, String name) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
            if (pd.getName().equals(name) || pd.getName().equals(Introspector.decapitalize(name))) {
                return pd;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof String) || type == String.class || type == Object.class) {
            return value;
        }
        String text = (String) value;
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text.trim());
        } else if (type == String[].class) {
            return text.split(",");
        }
        return value;
    }
}
