/*
 * Stand-in for the Facebook SDK 3.x GraphObject (a social service, not rebuilt here): a typed view
 * of a map of properties; a getter such as getName() reads the property "name".
 */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface GraphObject {

    Map<String, Object> asMap();

    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object propertyValue);

    final class Factory {

        private Factory() {
        }

        public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
            final Map<String, Object> properties = new HashMap<String, Object>();
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("setProperty")) {
                        return properties.put((String) args[0], args[1]);
                    } else if (name.equals("getProperty")) {
                        return properties.get(args[0]);
                    } else if (name.equals("asMap")) {
                        return properties;
                    } else if (name.startsWith("get") && args == null) {
                        // Only the first letter after "get" is lowered, so getFirstName reads
                        // "firstName". The Facebook SDK's factory reads "first_name" for the same
                        // getter.
                        return properties.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                    } else if (name.equals("equals")) {
                        return proxy == args[0];
                    } else if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    // Any other method, including a setter such as setName(value), stores nothing
                    // and returns the map's text here. In the Facebook SDK, a setter writes the
                    // property.
                    return properties.toString();
                }
            };
            return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[] {graphObjectClass}, handler));
        }
    }
}
