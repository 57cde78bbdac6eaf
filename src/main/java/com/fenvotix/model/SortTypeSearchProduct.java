/*
 * Gson-bound holder of a display label and two Integer values, sb and so; because they are boxed,
 * either stays null when the JSON leaves it out, instead of becoming zero.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

public class SortTypeSearchProduct
{
    @Expose
    private String label;

    @Expose
    private Integer sb;

    @Expose
    private Integer so;


    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Integer getSb() {
        return sb;
    }

    public void setSb(Integer sb) {
        this.sb = sb;
    }

    public Integer getSo() {
        return so;
    }

    public void setSo(Integer so) {
        this.so = so;
    }

}
