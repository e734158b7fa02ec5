/*
 * Sets a boxed Long property directly, then clears it to null by reflection, printing it before
 * and after.
 */
package org.ralberex.dao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NewClass {

    private Long l1;

    public Long getL1() {
        return l1;
    }

    public void setL1(Long l1) {
        this.l1 = l1;
    }
    public static void main(String[] args) throws SecurityException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        

        // Long.class must match the boxed parameter; long.class would throw NoSuchMethodException.
        Method method = NewClass.class.getDeclaredMethod("setL1", Long.class);  
        
        NewClass c = new NewClass();
        
        c.setL1(Long.MIN_VALUE);
         System.out.println("v1="+c.getL1());
        // The Long cast passes null as one argument rather than as a null varargs array.
        method.invoke(c, (Long)null); // success
        System.out.println("v2="+c.getL1());
    }
}
