/*
 * Holds a city's name and code, which RegionXmlHandler fills from XML attributes; toString shows
 * only the name.
 */
package com.lorsaria.app.view.model;

/**
 * 市model
 */
public class CityModel {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + name + ", districtList=]";
    }

}
