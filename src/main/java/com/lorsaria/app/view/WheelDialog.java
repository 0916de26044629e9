/*
 * A two-level province and city picker. onCreate loads the layout and binds views and listeners;
 * setupWheels then parses location_data.xml from assets into provinces, provinceCodes and cityMap
 * and fills both wheels. Turning the province wheel reloads the city wheel, and turning either
 * wheel updates the four selected fields that WheelConfirmListener reports. cityMap holds two
 * kinds of entries: a province name maps to its city names, and that province's code maps to the
 * matching city codes in the same order.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorsaria.app.view.parser.RegionXmlHandler;
import com.lorsaria.common.callback.ProgressCallback;
import com.lorsaria.app.view.model.CityModel;
import com.lorsaria.app.view.model.ProvinceModel;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 转轮对话框 (Wheel Dialog)
 * 用于显示省市联动选择的滚轮对话框
 * Displays a dialog with wheels for selecting provinces and cities.
 */
public class WheelDialog extends Dialog implements OnWheelChangedListener {

    Context context;
    /**
     * Assigned through setCallback, and it must be set before confirm is tapped.
     */
    ProgressCallback callback = null; // Receives the selected result
    private kankan.wheel.widget.WheelView provinceWheel; // 省
    private kankan.wheel.widget.WheelView cityWheel; // 市
    private Button confirmButton;
    private Button cancelButton;
    protected String[] provinces; // Province names
    protected String[] provinceCodes; // Province codes
    /**
     * Province names and province codes share this map as keys, so they must not collide.
     */
    protected Map cityMap = new HashMap();
    protected String selectedProvince; // 省
    protected String selectedCity; // 市
    protected String selectedProvinceCode;
    /**
     * loadLocationData first sets these four to the first province and city; updateCities and
     * updateCity then rewrite them as the wheels move.
     */
    protected String selectedCityCode; // 地区码

    /**
     * 构造函数
     * @param context 应用上下文环境
     * @param themeResId 主题资源 ID
     */
    public WheelDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * 初始化视图组件 (Initialize view components)
     */
    private void initViews() {
        provinceWheel = (kankan.wheel.widget.WheelView) findViewById(R.id.id_province);
        cityWheel = (kankan.wheel.widget.WheelView) findViewById(R.id.id_city);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        cityWheel.setShadowColor(0x9FFFFFFF, 0x00ffffff, 0x00ffffff);
        provinceWheel.setShadowColor(0x9FFFFFFF, 0x00ffffff, 0x00ffffff);
    }

    /**
     * 绑定监听器 (Bind listeners)
     */
    private void bindListeners() {

        // Both wheels report to onChanged, which tells them apart by object identity.
        provinceWheel.addChangingListener(this);

        cityWheel.addChangingListener(this);

        confirmButton.setOnClickListener(new WheelConfirmListener(this));

        cancelButton.setOnClickListener(new WheelCancelListener(this));
    }

    /**
     * 设置数据 (Set up wheel data and adapters)
     */
    private void setupWheels() {
        // Read data from xml file
        loadLocationData();

        // Depends on loadLocationData having just created the provinces array.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), provinces));

        // Set up visible items
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);

        // Initialize the secondary linkage data
        updateCities();
        updateCity();
    }

    /**
     * 更新二级菜单 (Update cities based on selected province)
     */
    private void updateCities() {
        // One wheel index selects both the name and the code, so provinces and provinceCodes must
        // share their order.
        int pCurrent = provinceWheel.getCurrentItem();

        selectedProvince = provinces[pCurrent];
        selectedProvinceCode = provinceCodes[pCurrent];
        String cities[] = (String[]) cityMap.get(selectedProvince);
        // A province with no entry gets a single blank item so the city wheel still has something
        // to show.
        if (cities == null) {
            cities = new String[]{""};
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter(getContext(), cities));
        // Moves back to the first city so the index fits the new list. For example, index 9 from a
        // province with ten cities would otherwise exceed a province with three.
        cityWheel.setCurrentItem(0);

        updateCity();
    }

    /**
     * 更新选中的城市 (Update city info based on wheel selection change)
     */
    private void updateCity() {
        // One index reads both arrays. For example, index 2 gives the third name under the
        // province name and the third code under the province code.
        int pCurrent = cityWheel.getCurrentItem();
        // An index past the end of the name array clears both selections rather than reading out
        // of range.
        if (pCurrent >= ((String[]) cityMap.get(selectedProvince)).length) {
            selectedCity = "";
            selectedCityCode = "";
            return;
        }
        selectedCity = ((String[]) cityMap.get(selectedProvince))[pCurrent];
        selectedCityCode = ((String[]) cityMap.get(selectedProvinceCode))[pCurrent];
    }

    /**
     * Load location data from XML (从 xml 文件中解析省市地名数据并存入内存)
     */
    protected void loadLocationData() {
        AssetManager assetManager = getContext().getAssets();

        // Any exception or error while opening or parsing is caught and printed, and the map is
        // logged either way.
        try {
            // Loaded placename XML file from the assets directory
            InputStream xmlStream = assetManager.open("location_data.xml");

            // Get the instance of SAX
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            // Gets the SAX parser
            SAXParser saxParser = saxFactory.newSAXParser();

            // Constructs the processor
            RegionXmlHandler regionHandler = new RegionXmlHandler();
            // Parses the XML file
            saxParser.parse(xmlStream, regionHandler);

            xmlStream.close();

            // The parsed list, which can be fetched with a getter
            List<ProvinceModel> provinceList = regionHandler.getProvinceList();

            // To prevent null pointer exception
            if (provinceList != null && !provinceList.isEmpty()) {
                // These defaults match index 0 on both wheels before any change event fires.
                selectedProvince = provinceList.get(0).getName();
                selectedProvinceCode = provinceList.get(0).getCode();

                List<CityModel> cityList = provinceList.get(0).getCityList();

                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    selectedCityCode = cityList.get(0).getCode();
                }
            }

            // Both arrays are sized to the province count, so each name and its code share one
            // index.
            provinces = new String[provinceList.size()];
            provinceCodes = new String[provinceList.size()];

            for (int i = 0; i < provinceList.size(); i++) {
                // Traverses all provinces
                provinces[i] = provinceList.get(i).getName(); // Get all the province names
                provinceCodes[i] = provinceList.get(i).getCode(); // Gets the province code

                List<CityModel> cityList = provinceList.get(i).getCityList(); // To get a list of a province's cities
                // A province's name and code arrays share indexes, which updateCity relies on.
                String[] cities = new String[cityList.size()];
                String[] codes = new String[cityList.size()];

                for (int j = 0; j < cityList.size(); j++) {
                    // Traverses all cities
                    cities[j] = cityList.get(j).getName(); // Get all the names of the city
                    codes[j] = cityList.get(j).getCode(); // Get all the city codes
                }

                // Put the city names under the province name and the city codes under the province code
                cityMap.put(provinceList.get(i).getName(),cities);
                cityMap.put(provinceList.get(i).getCode(),codes);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(cityMap.toString());
    }

    /**
     * 设置选择结果的回调
     * @param callback ProgressCallback
     */
    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * The old and new values are not used; the handlers read each wheel's current item back
     * instead.
     */
    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, // The linkage of two levels
                        int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities(); // 省级菜单监听
        } else if (wheel == cityWheel) {
            updateCity(); // 市级监听
        }
    }

    /**
     * initViews must run before bindListeners and setupWheels, which both use the wheel and button
     * fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_dailog);

        // Initialize the UI
        initViews();

        // Set up linkage (Listen for province wheels and city wheel)
        bindListeners();

        // Set the province/city data
        setupWheels();
    }

}
