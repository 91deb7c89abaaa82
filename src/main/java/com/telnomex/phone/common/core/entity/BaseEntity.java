/*
 * Empty serializable root for entity classes that fixes the stream version id.
 */
package com.telnomex.phone.common.core.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
