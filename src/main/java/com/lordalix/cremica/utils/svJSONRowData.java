/*
 * Holds one row's data string together with its kind and etag. Equality and hash code depend on
 * data alone, so two rows with equal data but different kind or etag compare equal and collapse to
 * one entry in hash-based sets.
 */
package com.lordalix.cremica.utils;

public class svJSONRowData {
    private String data = "";
    private String kind = "";
    private String etag = "";

    /**
     * The constructor is package-private, so only classes in this package can create rows.
     */
    svJSONRowData(String p_data,String p_kind,String p_et)
    {
    	this.data=p_data;
    	this.kind=p_kind;
    	this.etag=p_et;
    }
    /**
     * @return the data
     */
    public String getData() {
        return data;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((data == null) ? 0 : data.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        svJSONRowData other = (svJSONRowData) obj;
        if (data == null) {
            if (other.data != null)
                return false;
        } else if (!data.equals(other.data))
            return false;
        return true;
    }
    @Override
    public String toString() {
        return "RowData [data=" + data + ", kind=" + kind + "]";
    }
    


}
