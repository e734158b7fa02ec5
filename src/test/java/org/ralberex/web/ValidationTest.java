/*
 * Runs the default Bean Validation validator on GeliFunction and GeliAcl to check the length limit
 * on the name and the acl's required and non-empty fields.
 */
package org.ralberex.web;

import static org.junit.Assert.assertEquals;

import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;
import org.ralberex.auth.entity.GeliAcl;
import org.ralberex.auth.entity.GeliFunction;

/** Runs with the AspectJ weaver as -javaagent, which weaves AopLengthValidator by META-INF/aop.xml. */
public class ValidationTest {

    final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Test
    public void lengthCountsUtf8Bytes() {
        GeliFunction function = new GeliFunction();
        function.setName("中");
        assertEquals(0, validator.validate(function).size());
        // These sixteen characters take 48 bytes in UTF-8 and one violation is expected, while the
        // single character above takes 3 bytes and passes.
        function.setName("一二三四五六七八九十一二三四五六");
        assertEquals(1, validator.validate(function).size());
    }

    @Test
    public void referNotNullAndNotEmpty() {
        GeliAcl acl = new GeliAcl();
        acl.setRoleId(5);
        assertEquals("userId", validator.validate(acl).iterator().next().getPropertyPath().toString());
        acl.setUserId(2);
        assertEquals(0, validator.validate(acl).size());
        // An empty resourceId fails, while leaving it unset passed just above.
        acl.setResourceId("");
        assertEquals("resourceId", validator.validate(acl).iterator().next().getPropertyPath().toString());
    }
}
