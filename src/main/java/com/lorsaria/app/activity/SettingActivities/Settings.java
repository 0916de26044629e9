/*
 * Hosts several settings screens in one activity, building whichever one the launching intent's
 * "layout" extra names. onCreate sets that layout, and initView sets up the parts every screen
 * shares before calling that screen's own setup method, which finds its views and attaches
 * listener objects. Screens that need server data set pageCode (plus subCode or bindOp) and call
 * requestData. requestData fills the shared requestParams map, sends it and hands the reply to
 * httpCallback. Results are placed in rawList, from which loadDevices, loadPendingSales and
 * loadVerifiedSales build row maps and cache names in the singletons. The terminal screen fetches
 * its list again on every resume.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.DataSingleton;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Settings extends BaseActivity {

    /**
     * Sets the starting state. requestParams is read once from userSingleton.getParamMap(), and
     * every later request writes into that same map. Nothing here removes keys, so a request also
     * carries whatever keys earlier requests left behind.
     */
    public Settings() {
        type = 0;
        userSingleton = UserSingleton.INSTANCE;
        loading = false;
        connected = false;
        pageCode = "";
        subCode = "3";
        // bindOp "1" together with pageCode "0" makes requestData build the terminal-list request.
        // unbindTerminal switches it to "2".
        bindOp = "1";
        flag = false;
        addressTextValue = "";
        callback = new SettlementResultCallback(this);
        sendCodeListener = new SmsCodeClickListener(this);
        destroyed = false;
        timeoutTask = new CountdownRunnable(this);
        requestParams = userSingleton.getParamMap();
        rawList = new JSONArray();
        httpCallback = new SettingsResponseCallback(this);
        devices = new ArrayList();
        salesList = new ArrayList();
        dataSingleton = DataSingleton.INSTANCE;
    }

    // Looks up the province and city names for the given codes in the bundled location data.
    String loadLocationName(String PcodeText, String CcodeText) {
        // Returns "" when either code has no match, or when parsing or the XPath lookup fails.
        // Otherwise it returns the two names joined by a space and also stores them in
        // provinceName and cityName. For example, codes "11" and "1101" give "<province name>
        // <city name>".
        String locationText = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            dbf.setIgnoringElementContentWhitespace(true);
            db = dbf.newDocumentBuilder();
            InputStream in = getBaseContext().getAssets().open("location_data.xml");
            Document doc = db.parse(in);
            Element elem = doc.getDocumentElement();
            // The codes are spliced into the XPath text unescaped. A code containing a quote makes
            // the expression invalid, so selectNode returns null and the method returns "".
            String expression = "/root/province[@code='$province']".replace("$province", PcodeText);
            Element province = (Element) Settings.selectNode(expression, elem);
            // This path searches the cities of every province, not just the matched one, so the
            // first city with this code in document order is used.
            expression = "/root/province/city[@code='$city']".replace("$city", CcodeText);
            Element city = (Element) Settings.selectNode(expression, elem);
            if (province == null || city == null) {
                return locationText;
            }
            provinceName = province.getAttribute("name");
            LogUtils.logInfo(provinceName);
            cityName = city.getAttribute("name");
            LogUtils.logInfo(cityName);
            locationText = provinceName + " " + cityName;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locationText;

    }

    /**
     * Evaluates pattern against item and returns the first matching node. It returns null when
     * nothing matches or the expression is invalid; the exception is only printed. Absolute paths
     * such as the ones in loadLocationName search from the document root whatever item is given.
     */
    public static Node selectNode(String pattern, Object item) {
        Node node = null;
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        try {
            node = (Node) xpath.evaluate(pattern, item, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return node;
    }

    /**
     * position indexes devices, so it must match the row order that loadDevices built. Setting
     * pageCode "0" and bindOp "2" makes requestData add no keys of its own, so the keys put here
     * are what get sent.
     */
    void unbindTerminal(int position) {
        pageCode = "0";
        bindOp = "2";
        requestParams.put("req_code", "D104");
        requestParams.put("memberNo", userSingleton.getPhoneNo());
        requestParams.put("termNo", ((Map) devices.get(position)).get("mpos_id").toString());
        requestParams.put("serial_no", ((Map) devices.get(position)).get("serial_no").toString());
        // A failed or impossible Bluetooth disconnect is swallowed on purpose, so the unbind
        // request is sent either way.
        try {
            posService.disconnectBT();
        } catch (Exception e) {
        }
        requestData();
    }

    /**
     * Offers only the settlement choice other than the current one, plus a cancel entry.
     * settlementType must be set before this runs, because equals is called on it.
     */
    void showSettlementDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (settlementType.equals("T+1"))
            builder.setItems(new String[]{"T+0", "取消"}, new SettlementDialogClickListener(this));
        else
            builder.setItems(new String[]{"T+1", "取消"}, new SettlementDialogClickListener(this));
        builder.create().show();
    }

    /**
     * Every layout gets the prefs, the title and the back button. The switch then picks the
     * screen-specific setup; a layout not listed gets nothing more.
     */
    private void initView() {
        prefs = getBaseContext().getSharedPreferences(UserParams.getKEY(), 0);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (Button) findViewById(R.id.backup);
        backButton.setOnClickListener(new SettingsBackClickListener(this));
        switch (layoutId) {
            case R.layout.set_change_password:
                initChangePassword();
                break;
            case R.layout.set_busesinss_info:
                initBusinessInfo();
                break;
            case R.layout.set_device_manage:
                initDeviceManage();
                break;
            case R.layout.set_sales_manage:
                initSalesManage();
                break;
            case R.layout.set_change_phone:
                initChangePhone();
                break;
            case R.layout.set_edit_lock:
                initEditLock();
                break;
            case R.layout.set_intruction:
                initGuide();
                break;
            default:
                break;
        }
    }

    /**
     * Sends no request itself: onResume runs after onCreate and fetches the terminal list each
     * time the screen shows.
     */
    private void initDeviceManage() {
        rightButton = (Button) findViewById(R.id.right);
        titleText.setText(getResources().getString(R.string.setting_terminal));
        rightButton.setBackgroundResource(R.drawable.add_device);
        deviceList = (SwipeMenuListView) findViewById(R.id.device_list);
        TerminalMenuCreator creator = new TerminalMenuCreator(this);
        deviceList.setMenuCreator(creator);
        deviceTipText = (TextView) findViewById(R.id.tv_devicemanager_tip);
        deviceList.setOnMenuItemClickListener(new SwipeDeleteDeviceListener(this));
        noDeviceLayout = (RelativeLayout) findViewById(R.id.layout_no_device);
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
        rightButton.setOnClickListener(new AddDeviceClickListener(this));
        deviceList.setOnItemLongClickListener(new DeviceItemLongClickListener(this));
    }

    /**
     * Sets pageCode "1" and subCode "4" before requestData so that the E104 branch is chosen for
     * the sales list.
     */
    private void initSalesManage() {
        titleText.setText(getResources().getString(R.string.sale_manage));
        rightButton = (Button) findViewById(R.id.right);
        rightButton.setBackgroundResource(R.drawable.right_add_sales);
        unverifiedList = (ListView) findViewById(R.id.unverified_list);
        verifiedList = (ListView) findViewById(R.id.verified_list);
        salesImage = (ImageView) findViewById(R.id.sales_image);
        pageCode = "1";
        subCode = "4";
        requestData();
        rightButton.setOnClickListener(new AddSalesClickListener(this));
        unverifiedList.setOnItemClickListener(new SalesItemClickListener(this));
        verifiedList.setOnItemLongClickListener(new SalesItemLongClickListener(this));
        verifiedList.setOnItemClickListener(new ItemImageClickListener(this));
    }

    /**
     * pageCode "2" matches an empty branch in requestData, so any request from this screen sends
     * only the keys already in requestParams.
     */
    private void initChangePhone() {
        titleText.setText(getResources().getString(R.string.setting_cgphone));
        pageCode = "2";
        acPhoneText = (TextView) findViewById(R.id.ac_phone);
        authCodeText = (TextView) findViewById(R.id.auth_code);
        getAuthButton = (Button) findViewById(R.id.get_auth_btn);
        Button finishButton = (Button) findViewById(R.id.btn_phone_finish);
        getAuthButton.setOnClickListener(sendCodeListener);
        finishButton.setOnClickListener(new PhoneAuthClickListener(this));
    }

    private void initGuide() {
        titleText.setText(getResources().getString(R.string.setting_guide));

        // q and a are paired by index below. a must be at least as long as q, or the loop throws,
        // and reordering one array without the other mismatches the answers.
        String[] q = {"如何绑定、解绑终端？", "什么是T+0结算？手续费怎么计算？", "收款金额有最低金额要求吗？",
                "示例宝mPOS机是怎么运作的？", "怎么样自助注册新用户？",
                "用户认证需要多长时间？", "怎么样新增mPOS机终端？", "怎么样快速收款？",
                "这款mPOS机到账速度怎么样？T+0日到账和T+1日到账有什么区别？",
                "刷卡单笔交易有没有限额？", "我的朋友是香港人，能否使用示例宝这款产品？",
                "怎么样查询我的交易记录？", "mPOS上有2个刷卡的地方，我应该怎么样选择？",
                "我T+0 / T+1交易未到账，为什么钱未到账？",
                "为什么我的mPOS机做不了签到，提示后台处理异常？",
                "为什么手机总是提示内存不足，无法安装？", "这款mPOS机可以在什么地方使用？",
                "你们的售后服务电话是多少？", "示例宝app应用程序去哪里下载？",
                "我的mPOS机丢了，怎么办？", "如何加盟贵公司？如何代理贵公司的产品？"};
        String[] a = {"答：商户资料审核通过后，登录应用可以直接绑定第一台终端，之后可以在终端管理中对其他终端进行绑定及解绑（注销）终端。",
                "答：收款金额当天结算到账。加0.2%手续费。", "答：最低限额为10元。",
                "答：安装app --> 用户注册--> 用户认证 --> 新增终端 --> 快速收款 --> 交易完成",
                "答：\n1.安装好示例宝app后，点击“注册”，输入手机号、验证码、还有密码然后点击提交；\n2.用户注册成功后，登陆示例宝app，点击个人用户认证；\n3.用户认证时需要连接mPOS机终端，打开手机蓝牙和mPOS机电源，点击手机上的“搜索终端”（搜索到未绑定的mPOS终端之后，选择该台终端，即可进入用户认证界面）；\n4.填写身份信息、结算账户信息后（营业网点一定要正确），点击下一步；\n5.提供身份证正面照、身份证反面照、手持身份证照，点击确定上传；\n6.上传资料后，智付将在一个工作日完成审批，审批后，将手机短信通知用户。",
                "答：用户认证一般需要一个工作日，审核通过后我们将手机短信通知用户。",
                "答：用户在第一次刷卡前， 需进行新增终端设置 ，用户在 业务管理-->终端管理 中，选择新增终端，新增终端后，需依顺序下载主密钥和签到，即可正常使用，第二次以后不需要做此操作。",
                "答：手机登录示例宝app账号 --> 选择“快速收款” --> 输入金额 --> 点击“确认支付” --> 选择“收款类型”和“到账时间” --> 点击“刷卡” --> 在mPOS机上刷卡或插卡 --> 输入密码 --> 输入电子签名 --> 确认签名--> 提交 --> 交易完成\n（注意：在收款时，需确保手机蓝牙及mPOS机电源已开。）",
                "答：\n1.T+1日到账指当天交易，第2个工作日资金到账，免手续费。\n2.T+0日到账指当天交易可当日到账（快至10分钟内可到），加收0.2%手续费，再加￥1.00/笔的实时代付费用。",
                "答：有的。单笔限额5万以下。单日限额10万。",
                "答：我们目前仅支持中国居民身份证注册认证，港澳台暂不支持。如您的朋友有需要使用我们的产品，建议他让大陆亲朋好友协助开通。",
                "答：点击示例宝app主页下面工具条的“交易明细”，点击每笔交易即可查询明细。",
                "答：银行卡有芯片卡和磁条卡之分，芯片卡插在芯片卡槽里，磁条卡选择磁条槽（从左向右拉卡）。",
                "答：如果在规定的时间内未到账，请检查交易明细里是否已上传签名，如果一切正常还未到账，请联系我们为您排忧 4000-000-000。",
                "答：先将mPOS机解绑，再重新绑定。点击示例宝app主页面右下方“业务管理”，再点击右上方齿轮图标进入“设置”，点击“终端管理”，手指按住屏幕上的序列号向左划动，点击“注销终端”，然后重按新增终端的步骤即可。",
                "答：请清理手机内存，删除一些无用或重复的相片或视频腾出空间。",
                "答：已成功注册的机子，可以在全国各地使用，走到哪刷到哪。",
                "答：有任何使用上的疑难，欢迎致电：4000-000-000",
                "答：\n1，示例宝ios版本下载地址：http://apps.example/ios\n2，示例宝Andriod版本下载地址：http://apps.example/android",
                "答：如果机器丢失了，请及时联系我们报失，如需要继续使用，欢迎重新购买设备。",
                "答：加盟代理热线： 4000-000-000 ，市场拓展部"};
        // Keys map to view ids by position: the "tag" value goes into R.id.tag and "msg" into
        // R.id.msg in each row.
        String[] titleArray = {"tag", "msg"};
        int[] idArray = {R.id.tag, R.id.msg};
        List list = new ArrayList();
        for (int i = 0; i < q.length; i++) {
            Map map = new HashMap();
            map.put("tag", q[i]);
            map.put("msg", a[i]);
            list.add(map);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new SimpleAdapter(this.getBaseContext(),
                list,
                R.layout.item_intruction,
                titleArray,
                idArray));
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(new ItemExpandClickListener(this, listView));
    }

    /**
     * The three fields are handed to the listener, which reads their contents only when the button
     * is clicked.
     */
    private void initChangePassword() {
        pageCode = "3";
        titleText.setText(getResources().getString(R.string.setting_cgpassword));
        EditText password = (EditText) findViewById(R.id.password_old);
        EditText password2 = (EditText) findViewById(R.id.password_new);
        EditText password3 = (EditText) findViewById(R.id.password_new_cf);
        Button finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new PasswordChangeClickListener(this,
                password,
                password2,
                password3));
    }

    private void initEditLock() {
        titleText.setText("修改手势密码");
        Button editButton = (Button) findViewById(R.id.btn_edit);
        Switch lockSwitch = (Switch) findViewById(R.id.switch1);
        // The switch always starts checked here; the stored lock setting is not read.
        lockSwitch.setChecked(true);
        lockSwitch.setOnClickListener(new LockToggleClickListener(this, lockSwitch));
        editButton.setOnClickListener(new ModifyLockClickListener(this));
    }

    /**
     * Binds the business-info views, then requests their data with pageCode "5", which selects the
     * G101 branch of requestData.
     */
    private void initBusinessInfo() {
        titleText.setText(getResources().getString(R.string.setting_boss));
        changeBillCycleButton = (Button) findViewById(R.id.chang_bill_cycle);
        personAccountText = (TextView) findViewById(R.id.person_account);
        manager = (TextView) findViewById(R.id.manager);
        certNoText = (TextView) findViewById(R.id.cert_no);
        bankText = (TextView) findViewById(R.id.bank);
        cardText = (TextView) findViewById(R.id.card);
        billCycleText = (TextView) findViewById(R.id.bill_cycle);
        openCardBankText = (TextView) findViewById(R.id.open_card_bank);
        locationText = (TextView) findViewById(R.id.location);
        changeBillCycleButton.setOnClickListener(new SettlementClickListener(this));
        pageCode = "5";
        requestData();
    }

    // Fills the request parameters for the current page and sends the request.
    final void requestData() {
        // Each branch only adds keys to the shared map and never removes any. For example,
        // pageCode "0" with bindOp "1" sets req_code to D101 along with the token, user and
        // merchant ids. Branches with no body send the map as earlier calls left it.
        if (pageCode.equals("5")) {
            requestParams.put("req_code", "G101");
            requestParams.put("user_id", userSingleton.getUserID());
            requestParams.put("manager_mobile_no", userSingleton.getPhoneNo());
            requestParams.put("operate_type", "0");
        } else if (pageCode.equals("1")) {
            if (subCode.equals("1")) ;
            else if (subCode.equals("2")) ;
            else if (subCode.equals("3")) ;
            else if (subCode.equals("4")) {
                requestParams.put("req_code", "E104");
                requestParams.put("s_token", userSingleton.getS_token());
                requestParams.put("merchant_id", userSingleton.getMerchantID());
            }
        } else if (pageCode.equals("2")) ;
        else if (pageCode.equals("6")) {
            requestParams.put("req_code", "G104");
            requestParams.put("s_token", userSingleton.getS_token());
            requestParams.put("merchant_id", userSingleton.getMerchantID());
            requestParams.put("user_id", "10000121");
        } else if (pageCode.equals("3"))
            ;
        else if (pageCode.equals("0")) {
            if (bindOp.equals("1")) {
                requestParams.put("req_code", "D101");
                requestParams.put("s_token", userSingleton.getS_token());
                requestParams.put("user_id", userSingleton.getUserID());
                requestParams.put("merchant_id", userSingleton.getMerchantID());
            } else if (bindOp.equals("2")) {
                ;
            }
        }
        // Logs the req_code actually being sent, which helps when an empty branch reuses an
        // earlier code.
        LogUtils.logError("requestData:" + requestParams.get("req_code"));
        // The reply goes to httpCallback, which is created in the constructor.
        RequestTask rt = new RequestTask(this, "http://api.example:8844/mobi", requestParams, httpCallback);
        rt.execute();
    }


    /**
     * Rebuilds devices from rawList in place, keeping four keys from each parsed entry. tempList
     * holds the same map objects. For example, a rawList of 2 entries gives 2 rows, and
     * unbindTerminal(1) then uses the second one.
     */
    final List loadDevices() {
        tempList = new ArrayList();
        tempList.clear();
        devices.clear();
        if (rawList.size() != 0) {
            for (int i = 0; i < rawList.size(); i++) {
                Map map = new HashMap();
                Map deviceInfo = JsonUtils.parseJsonMap(rawList.get(i).toString());
                map.put("mpos_name", deviceInfo.get("mpos_name"));
                map.put("mpos_id", deviceInfo.get("mpos_id"));
                map.put("serial_no", deviceInfo.get("serial_no"));
                map.put("mpos_status", deviceInfo.get("mpos_status"));
                tempList.add(map);
                devices.add(map);
            }
        }
        LogUtils.logDebug(devices.toString());
        // cacheNames reads userSingleton.getDeviceList(), not devices, so the cached names come
        // from the singleton's list.
        cacheNames();
        return devices;
    }

    /**
     * Keeps only entries whose staff_status equals "3" and labels them with the pending text. An
     * entry without staff_status throws a NullPointerException at the equals call.
     */
    final List loadPendingSales() {
        tempList = new ArrayList();
        if (rawList.size() != 0) {
            for (int i = 0; i < rawList.size(); i++) {
                Map map = new HashMap();
                Map salesInfo = JsonUtils.parseJsonMap(rawList.get(i).toString());
                if (!salesInfo.get("staff_status").equals("3"))
                    continue;
                map.put("staff_name", salesInfo.get("staff_name"));
                map.put("mobile_no", salesInfo.get("mobile_no"));
                map.put("staff_id", salesInfo.get("staff_id"));
                map.put("cert_no", salesInfo.get("cert_no"));
                map.put("idcard_no_path", salesInfo.get("idcard_no_path"));
                map.put("sales_status", "待验证");
                tempList.add(map);
            }

        }
        pendingSales = tempList;
        return pendingSales;
    }

    /**
     * Keeps only entries whose staff_status is "1". The single | evaluates both checks, so a
     * missing staff_status throws before the status can be compared.
     */
    final List loadVerifiedSales() {
        tempList = new ArrayList();
        if (rawList.size() != 0) {
            for (int i = 0; i < rawList.size(); i++) {
                Map map = new HashMap();
                Map salesInfo = JsonUtils.parseJsonMap(rawList.get(i).toString());
                if (salesInfo.get("staff_status").toString().isEmpty() | !salesInfo.get("staff_status").equals("1"))
                    continue;
                map.put("staff_name", salesInfo.get("staff_name"));
                map.put("mobile_no", salesInfo.get("mobile_no"));
                map.put("staff_id", salesInfo.get("staff_id"));
                map.put("idcard_no_path", salesInfo.get("idcard_no_path"));
                map.put("sales_status", "");
                tempList.add(map);
            }
        }
        LogUtils.logInfo(tempList.toString());
        salesList = tempList;
        // Storing the list in the singleton is what cacheNames reads when pageCode is "1".
        userSingleton.setSalesList(salesList);
        return salesList;
    }

    /**
     * Caches display names by pageCode: device names when it is "0" and staff names when it is
     * "1". An empty list leaves the earlier cached names unchanged.
     */
    final void cacheNames() {
        if (pageCode.equals("0")) {
            List list = userSingleton.getDeviceList();
            LogUtils.logInfo(list.toString());
            if (list.size() != 0) {
                String[] names = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // If any device lacks mpos_name, the method returns before storing, so the
                    // names from entries already read are thrown away.
                    if (((Map) list.get(i)).get("mpos_name") == null) {
                        return;
                    }
                    names[i] = ((Map) list.get(i)).get("mpos_name").toString();
                }

                dataSingleton.setDevicesName(names);
                LogUtils.logInfo(names.toString());
            }
        } else if (pageCode.equals("1")) {
            List list = userSingleton.getSalesList();
            LogUtils.logInfo(list.toString());
            if (list.size() != 0) {
                String[] names = new String[list.size()];
                for (int i = 0; i < list.size(); i++)
                    names[i] = ((Map) list.get(i)).get("staff_name").toString();

                dataSingleton.setSalesName(names);
                LogUtils.logInfo(names.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo(requestCode + "   " + resultCode);
        if (requestCode == 0) {
            pageCode = "1";
            subCode = "4";
            // Sets pageCode and subCode again because another screen flow may have changed them
            // since initSalesManage.
            requestData();
        } else if (requestCode == 10) {
            intent = new Intent(this, LockSetup.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Takes the activity off the custom stack before finishing it through BaseApplication.
        ActivityStack.removeActivity(this);
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must hold "layout", or this throws. posService is fetched before initView
        // because unbindTerminal uses it.
        super.onCreate(savedInstanceState);
        posService = QposManager.getQposService();
        layoutId = getIntent().getExtras().getInt("layout");
        setContentLayout(layoutId);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy(). Because the field is volatile, code reading it on another
        // thread sees the change.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.removeActivity(this);
            BaseApplication.finishActivity(this, getSupportFragmentManager());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume also puts bindOp back to "1" after an unbind, so the list
        // request is the one sent.
        if (layoutId == R.layout.set_device_manage) {
            pageCode = "0";
            bindOp = "1";
            requestData();
        }
    }

    SimpleAdapter adapter;
    ListView unverifiedList;
    ListView verifiedList;
    private ImageView salesImage;
    private Button rightButton;
    private Button backButton;
    TextView personAccountText;
    private Button changeBillCycleButton;
    TextView billCycleText;
    TextView openCardBankText;
    TextView manager;
    TextView certNoText;
    TextView bankText;
    TextView cardText;
    private String provinceName;
    private String cityName;
    TextView locationText;
    TextView acPhoneText;
    TextView authCodeText;
    Button getAuthButton;
    TextView titleText;
    RelativeLayout noDeviceLayout;
    TextView deviceTipText;
    SwipeMenuListView deviceList;
    Intent intent;
    final int type;
    UserSingleton userSingleton;
    boolean loading;
    Thread thread;
    boolean connected;
    /**
     * Selects the request branch in requestData. This class sets it to "0" (terminals), "1"
     * (sales), "2" (phone), "3" (password) and "5" (business info).
     */
    String pageCode;
    /**
     * Sub-selector used only when pageCode is "1"; only "4" adds keys.
     */
    String subCode;
    /**
     * Used only when pageCode is "0": "1" lists terminals, and "2" sends the unbind keys put by
     * unbindTerminal.
     */
    String bindOp;
    String settlementType;
    boolean flag;
    String addressTextValue;
    Handler handler;
    List salesList;
    List pendingSales;
    private int layoutId;
    private QPOSService posService;
    ResultHandler callback;
    private View.OnClickListener sendCodeListener;
    /**
     * Rebuilt by each load method. Because the sales lists are assigned from it, pendingSales and
     * salesList hold whatever list was current when they were built.
     */
    private List tempList;
    volatile boolean destroyed;
    Runnable timeoutTask;
    /**
     * Shared map written by requestData and unbindTerminal; its keys are never cleared in this
     * class.
     */
    Map requestParams;
    /**
     * Raw entries that the load methods read. Each element is converted back to a map through its
     * toString form.
     */
    List rawList;
    private ResultHandler httpCallback;
    /**
     * Row maps in display order. unbindTerminal looks up the terminal id and serial number here by
     * list position.
     */
    List devices;
    private DataSingleton dataSingleton;
    SharedPreferences prefs;
}
