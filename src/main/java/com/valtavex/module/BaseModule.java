/*
 * Serializable base for the model classes, carrying a single string id.
 */
package com.valtavex.module;

import java.io.Serializable;

public class BaseModule implements Serializable {
    private static final long serialVersionUID = -8778339576347503003L;
    public String id;
}
