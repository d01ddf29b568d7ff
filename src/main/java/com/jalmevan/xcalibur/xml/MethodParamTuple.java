package com.jalmevan.xcalibur.xml;

import java.lang.reflect.Method;

/**
 * A method chosen by Descriptor.findMethod with the parameters to call it with.
 */
class MethodParamTuple {
    /**
     * The method chosen, with params ready to pass in order.
     */
    final Method method;
    final Object[] params;

    MethodParamTuple(Method method, Object[] params) {
        this.method = method;
        this.params = params;
    }
}
