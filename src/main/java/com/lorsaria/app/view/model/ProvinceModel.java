/*
 * Holds a province's name, code and a raw list of cities, which RegionXmlHandler fills with
 * CityModel objects. The list stays null until setCityList runs, and toString includes it.
 */
package com.lorsaria.app.view.model;

import java.util.List;

/**
 * 省model
 */
public class ProvinceModel {

    private String name;
    private String code;
    private List cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityList(List cityList) {
        this.cityList = cityList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
    }

}
