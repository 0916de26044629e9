/*
 * Builds province and city models from region XML through SAX callbacks, taking every value from
 * element attributes and ignoring text. startElement opens a fresh model for each province or city
 * element. endElement appends the finished city to the current province and the finished province
 * to the result list, so city elements must nest inside a province.
 */
package com.lorsaria.app.view.parser;

import com.lorsaria.app.view.model.CityModel;
import com.lorsaria.app.view.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析地区xml
 */
public class RegionXmlHandler extends DefaultHandler {

    /**
     * Results
     */
    private List provinceList = new ArrayList();

    public List getProvinceList() {
        return provinceList;
    }

    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();


    @Override
    public void characters(char[] ch, int start, int length) {

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("city")) {
            currentProvince.getCityList().add(currentCity);
        } else if (qName.equals("province")) {
            provinceList.add(currentProvince);
        }

    }

    @Override
    public void startDocument() {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            // Attributes are read by position, the first as code and the second as name, so their
            // order in the XML matters.
            currentProvince.setCode(attributes.getValue(0));
            currentProvince.setName(attributes.getValue(1));
            currentProvince.setCityList(new ArrayList());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setCode(attributes.getValue(0));
            currentCity.setName(attributes.getValue(1));
        }
    }

}
