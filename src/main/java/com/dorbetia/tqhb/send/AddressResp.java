/*
 * Plain data holder for a response: a status and a result with lng/lat coordinates plus its
 * precise, confidence, comprehension and level values.
 */
package com.dorbetia.tqhb.send;

public class AddressResp {

    public int status;
    public ResultBean result;

    public class ResultBean {

        public LocationBean location;
        public int precise;
        public int confidence;
        public int comprehension;
        public String level;
        public class LocationBean {

            public double lng;
            public double lat;

        }
    }
}
