/*
 * Package-private holder for a single string field named data.
 */
package com.dorbetia.tqhb.api.login;

class TData {
    public String data;
}
