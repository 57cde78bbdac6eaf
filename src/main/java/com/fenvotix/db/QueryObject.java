/*
 * Public-field holder for a query result object, its status and query type.
 */
package com.fenvotix.db;

/**
 * QueryObject class.
 */
public class QueryObject {
    public Object result_query;
    public int status;
    public int type_query;
}
