package com.jalmevan.xcalibur.pinvoke;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells the P/Invoke generator (Compile) how to treat a class or method: ignore leaves it out of
 * the generated C# and C++ code, isStatic makes a class a static C# class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Pinvoke {
    // Kept at runtime because CompileClass reads it through getAnnotation.
    boolean ignore() default false;

    // Only read on classes: a static C# class gets no handle constructor.
    boolean isStatic() default false;
}
