/*
 * An abstract pair of methods saying where a record's file lives and which bytes go into it;
 * AppUtil does the actual reading and writing.
 */
package com.ts.proxy.framework.util;

/**
 * Data kept in a file of its own under AppUtil.root_SDK_PATH. AppUtil writes getBytes() to
 * getPath() and reads a file back through the subclass's (String) constructor, so a direct
 * subclass must have one that takes the text getBytes() produced.
 */
public abstract class BaseData {

    public abstract String getPath();

    public abstract byte[] getBytes();
}
