/*
 * Public-field holder for a key/value id pair, object payloads and two int type codes.
 */
package com.fenvotix.db;

import java.util.List;

/**
 * ParamQueryObject class.
 */
public class ParamQueryObject {
    public String key_id;
    public String value_id;
    public Object object;
    public List<Object> objects;
    public int type_result;
    public int type_request;
}
