/*
 * Intercepts Hibernate Validator's LengthValidator.isValid so that string length limits are
 * checked against the UTF-8 byte count rather than the char count.
 */
package org.ralberex.web;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AopLengthValidator {

    @Around("execution(* org.hibernate.validator.constraints.impl.LengthValidator.isValid(..)) ")
    public Object monitor(ProceedingJoinPoint pjp) throws Throwable {
        String v = (String) pjp.getArgs()[0];
        if (v == null) {
            return pjp.proceed();
        }
        Object context = pjp.getArgs()[1];

        // validate the UTF-8 byte length instead of the char count
        byte b[] = v.getBytes("UTF-8");
        // Every byte becomes ASCII '1', so the new string has one char per byte: "中a" (4 bytes) is
        // validated as "1111".
        Arrays.fill(b, (byte) '1');
        return pjp.proceed(new Object[]{new String(b), context});
    }
}
