/*
 * Reflection helpers: a method lookup that climbs the superclass chain and a class-presence check.
 * ReflectInvoker is a builder that collects parameter types and arguments in order, then resolves
 * the method through findMethod and calls it.
 */
package com.velmera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtils {
    /**
     * Calls getDeclaredMethod on each class from clazz upward, so private methods of superclasses
     * are found but interface default methods are not; a null clazz throws at once.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }
    public static boolean classExists(String className) {
        try {
            // One-argument Class.forName also initializes the class; only ClassNotFoundException
            // becomes false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    public static class ReflectInvoker {
        private final Object target;
        private final String methodName;
        private Class<?> targetClass;
        private final List<Class<?>> paramTypes;
        private final List<Object> args;
        private boolean accessible;
        private boolean isStatic;

        public ReflectInvoker(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<>();
            this.args = new ArrayList<>();
            this.targetClass = target != null ? target.getClass() : null;
        }

        /**
         * Types must equal the declared parameter types exactly, for example int.class and not
         * Integer.class for an int parameter.
         */
        public <T> ReflectInvoker withArg(Class<T> type, T value) {
            this.paramTypes.add(type);
            this.args.add(value);
            return this;
        }

        public ReflectInvoker makeAccessible() {
            this.accessible = true;
            return this;
        }

        /**
         * Replaces the class taken from the target, so a null target works here; invoke then
         * passes null as the receiver.
         */
        public ReflectInvoker asStatic(Class<?> clazz) {
            this.isStatic = true;
            this.targetClass = clazz;
            return this;
        }

        public Object invoke() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
            // 获取方法（递归搜索父类）
            Class<?>[] paramTypesArray = new Class[paramTypes.size()];
            paramTypesArray = paramTypes.toArray(paramTypesArray);
            Method method = findMethod(targetClass, methodName, paramTypesArray);


            // 开启访问权限
            if (accessible) {
                method.setAccessible(true);
            }

            // 调用方法
            Object[] argsArray = args.toArray();
            if (isStatic) {
                return method.invoke(null, argsArray);
            } else {
                return method.invoke(target, argsArray);
            }
        }
    }
}
