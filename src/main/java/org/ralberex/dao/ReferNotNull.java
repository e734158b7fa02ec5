/*
 * Constraint annotation whose nested Validator makes each check; groups and payload are the
 * members the javax.validation contract requires.
 */
package org.ralberex.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * Constraint on a numeric reference id: null or 0 means no reference and is refused.
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ReferNotNull.Validator.class)
public @interface ReferNotNull {
	String message() default "不能为空";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	class Validator implements ConstraintValidator<ReferNotNull, Number> {
		@Override
		public void initialize(ReferNotNull annotation) {
		}

		@Override
		public boolean isValid(Number value, ConstraintValidatorContext context) {
			// Compares longValue, so fractions truncate: 0.5 becomes 0 and is refused, while -1
			// passes.
			return value != null && value.longValue() != 0;
		}
	}
}
