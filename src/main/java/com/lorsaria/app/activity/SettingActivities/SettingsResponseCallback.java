/*
 * Handles every server reply for the Settings screen. Before calling requestData, Settings sets
 * pageCode, plus subCode for salespeople or bindOp for devices, and this callback dispatches on
 * those fields, so they must still describe the request when the reply arrives. A return_code of
 * "0000" means success, and any other code toasts return_msg. Some branches chain a follow-up
 * request by resetting the codes and calling requestData again, as when a salesperson cancel is
 * followed by a list reload.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class SettingsResponseCallback implements ResultHandler {
    final Settings settings;

    SettingsResponseCallback(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onResult(Map resMap) {
        String returnCode;

        LogUtils.logInfo(resMap.toString());
        // An empty map stands for a failed request and falls through to the network tip at the
        // end.
        if (resMap.size() != 0) {
            // Every non-empty reply must carry return_code, since toString is called on it.
            returnCode = resMap.get("return_code").toString();
            // pageCode "5" fills in account details; each listed key must be present, because
            // every value goes through toString.
            if (this.settings.pageCode.equals("5")) {
                if (returnCode.equals("0000")) {
                    this.settings.personAccountText.setText(resMap.get("phone_no").toString());
                    this.settings.manager.setText(resMap.get("manager").toString());
                    this.settings.certNoText.setText(resMap.get("cert_no").toString());
                    this.settings.bankText.setText(resMap.get("open_backname").toString());
                    this.settings.cardText.setText(resMap.get("bank_card_no").toString());
                    this.settings.openCardBankText.setText(resMap.get("receipts_bankname").toString());

                    // t0_flag "1" shows T+0 settlement, and any other value shows T+1.
                    if (resMap.get("t0_flag").equals("1")) {
                        this.settings.billCycleText.setText("T+0");
                    } else {
                        this.settings.billCycleText.setText("T+1");
                    }

                    String in_area_no = resMap.get("in_area_no").toString();
                    String in_city_no = resMap.get("in_city_no").toString();

                    // Settings.loadLocationName turns the area and city numbers into the displayed
                    // location.
                    this.settings.locationText.setText(this.settings.loadLocationName(in_area_no, in_city_no));
                } else {
                    ToastUtils.showToast(resMap.get("return_msg").toString());
                }
            } else {
                // pageCode "1" is salesperson management, and subCode selects the action; subCode
                // "1" only reacts to failures.
                if (this.settings.pageCode.equals("1")) {
                    if (this.settings.subCode.equals("1")) {
                        if (returnCode.equals("0000")) {
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    } else if (this.settings.subCode.equals("2")) {
                        if (returnCode.equals("0000")) {
                            ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_success));
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    } else if (this.settings.subCode.equals("3")) {
                        // subCode "3" is the cancel sent by CancelSalesConfirmListener. On
                        // success, the codes switch to "1" and "4" and requestData runs again, so
                        // both lists reload.
                        if (returnCode.equals("0000")) {
                            ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_success));
                            this.settings.pageCode = "1";
                            this.settings.subCode = "4";
                            this.settings.requestData();
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    } else if (this.settings.subCode.equals("4")) {
                        // subCode "4" parses data_list into rawList, and loadPendingSales and
                        // loadVerifiedSales build the two lists from it. Both lists bind
                        // staff_name, mobile_no and sales_status.
                        if (returnCode.equals("0000")) {
                            this.settings.connected = true;
                            this.settings.rawList = JSON.parseArray(resMap.get("data_list").toString());
                            String[] managePlanFrom = new String[]{"staff_name", "mobile_no", "sales_status"};
                            int[] managePlanTo = new int[]{R.id.sales_name, R.id.sales_phone, R.id.sales_status};
                            // A fresh adapter is built on each reload; the pending list uses
                            // item_list_sales_manage rows and the verified list uses
                            // item_list_sales rows.
                            SimpleAdapter simpleAdapter = new SimpleAdapter(this.settings.getBaseContext(), this.settings.loadPendingSales(), R.layout.item_list_sales_manage, managePlanFrom, managePlanTo);
                            this.settings.unverifiedList.setAdapter(simpleAdapter);
                            simpleAdapter.notifyDataSetChanged();

                            SimpleAdapter listItemAdapter = new SimpleAdapter(this.settings.getBaseContext(), this.settings.loadVerifiedSales(), R.layout.item_list_sales, managePlanFrom, managePlanTo);
                            this.settings.verifiedList.setAdapter(listItemAdapter);
                            listItemAdapter.notifyDataSetChanged();
                            this.settings.cacheNames();
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    }
                } else if (this.settings.pageCode.equals("0")) {
                    // On the device page, bindOp "1" loads the device list, and bindOp "2" reloads
                    // it with bindOp "1" on success.
                    if (this.settings.bindOp.equals("1")) {
                        if (returnCode.equals("0000")) {
                            // A reply without data_list leaves rawList as it was from the previous
                            // reply.
                            if (resMap.get("data_list") != null) {
                                this.settings.rawList = JSON.parseArray(resMap.get("data_list").toString());
                            }

                            LogUtils.logInfo("data_list:" + this.settings.rawList.toString());

                            // This branch runs for an empty list or any load after the first
                            // adapter build, because loading is set once an adapter exists. It
                            // refreshes devices and the singleton without creating a new adapter.
                            if (this.settings.rawList == null || this.settings.rawList.size() == 0 || this.settings.loading) {
                                if (this.settings.loading) {
                                    this.settings.loadDevices();
                                    this.settings.adapter.notifyDataSetChanged();
                                }

                                this.settings.devices = this.settings.loadDevices();
                                // The singleton's device list is what AddDeviceClickListener
                                // checks to allow only one bound device.
                                this.settings.userSingleton.setDeviceList(this.settings.devices);

                                // The empty-state layout is shown only when it is hidden and both
                                // devices and rawList are empty. It is hidden again only when it
                                // is shown and both are non-empty; mixed states leave it as it is.
                                if (this.settings.noDeviceLayout.getVisibility() == View.GONE && this.settings.devices.size() == 0 && this.settings.rawList.size() == 0) {
                                    LogUtils.logDebug(this.settings.devices.toString());
                                    this.settings.noDeviceLayout.setVisibility(View.VISIBLE);
                                    this.settings.deviceTipText.setVisibility(View.GONE);
                                } else if (this.settings.noDeviceLayout.getVisibility() == View.VISIBLE && this.settings.devices.size() != 0 && this.settings.rawList.size() != 0) {
                                    this.settings.noDeviceLayout.setVisibility(View.GONE);
                                    this.settings.deviceTipText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (this.settings.noDeviceLayout.getVisibility() == View.VISIBLE) {
                                    this.settings.noDeviceLayout.setVisibility(View.GONE);
                                    this.settings.deviceTipText.setVisibility(View.VISIBLE);
                                }

                                // On the first load with data, mpos_name and serial_no are bound
                                // into item_device_manage rows.
                                String[] managePlanFrom = new String[]{"mpos_name", "serial_no"};
                                int[] managePlanTo = new int[]{R.id.mpos_name, R.id.serial_no};
                                this.settings.devices = this.settings.loadDevices();
                                this.settings.userSingleton.setDeviceList(this.settings.devices);

                                LogUtils.logDebug("-----------------" + this.settings.devices);
                                this.settings.adapter = new SimpleAdapter(this.settings.getBaseContext(), this.settings.devices, R.layout.item_device_manage, managePlanFrom, managePlanTo);

                                this.settings.deviceList.setAdapter(this.settings.adapter);
                                this.settings.adapter.notifyDataSetChanged();
                                // From here on, loads go through the branch above and refresh the
                                // existing adapter instead of building a new one.
                                this.settings.loading = true;
                            }
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    } else if (this.settings.bindOp.equals("2")) {
                        if (returnCode.equals("0000")) {
                            // On success, the device page reloads its list by switching bindOp
                            // back to "1" and requesting again.
                            this.settings.pageCode = "0";
                            this.settings.bindOp = "1";
                            this.settings.requestData();
                        } else {
                            ToastUtils.showToast(resMap.get("return_msg").toString());
                        }
                    }
                } else if (this.settings.pageCode.equals("2")) {
                    // pageCode "2": on success, clears the saved auto-login, lock key, account,
                    // password and lock values, closes every activity in ActivityStack and opens
                    // LoginActivity. flag is cleared whether or not the request succeeds.
                    if (returnCode.equals("0000")) {
                        ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_success));
                        this.settings.flag = false;

                        this.settings.prefs.edit();

                        // Each value is committed through its own editor, so the writes are
                        // applied one at a time; PASSWORD is stored as the encoding of an empty
                        // string.
                        this.settings.prefs.edit().putBoolean("AUTO_LOGIN", false).commit();
                        this.settings.prefs.edit().putBoolean("LOCK_KEY", false).commit();
                        this.settings.prefs.edit().putString("ACCOUNT", "").commit();
                        this.settings.prefs.edit().putString("PASSWORD", PasswordEncoder.encode("")).commit();
                        this.settings.prefs.edit().putString("LOCK", "").commit();

                        ActivityStack.finishAll();
                        this.settings.intent = new Intent(this.settings, LoginActivity.class);
                        this.settings.startActivity(this.settings.intent);
                    } else {
                        ToastUtils.showToast(resMap.get("return_msg").toString());
                        this.settings.flag = false;
                    }
                } else if (this.settings.pageCode.equals("6")) {
                    if (returnCode.equals("0000")) {
                        ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_success));
                    } else {
                        ToastUtils.showToast(resMap.get("return_msg").toString());
                    }
                } else if (this.settings.pageCode.equals("3")) {
                    // pageCode "3": after a successful password change, the same saved login data
                    // is wiped as for pageCode "2" and the user is sent to LoginActivity, but flag
                    // is left unchanged.
                    if (returnCode.equals("0000")) {
                        ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_password_edit_success));

                        this.settings.prefs.edit();

                        this.settings.prefs.edit().putBoolean("AUTO_LOGIN", false).commit();
                        this.settings.prefs.edit().putBoolean("LOCK_KEY", false).commit();
                        this.settings.prefs.edit().putString("ACCOUNT", "").commit();
                        this.settings.prefs.edit().putString("PASSWORD", PasswordEncoder.encode("")).commit();
                        this.settings.prefs.edit().putString("LOCK", "").commit();

                        ActivityStack.finishAll();
                        this.settings.intent = new Intent(this.settings, LoginActivity.class);
                        this.settings.startActivity(this.settings.intent);
                    } else {
                        ToastUtils.showToast(resMap.get("return_msg").toString());
                    }
                } else if (this.settings.pageCode.equals("7")) {
                    // pageCode "7": on success, starts Settings.timeoutTask on a new thread and
                    // sets flag to true; pageCode "2" sets flag back to false.
                    if (returnCode.equals("0000")) {
                        ToastUtils.showToast(this.settings.getResources().getString(R.string.hint_success));
                        this.settings.thread = new Thread(this.settings.timeoutTask);
                        this.settings.thread.start();
                        this.settings.flag = true;
                    } else {
                        ToastUtils.showToast(resMap.get("return_msg").toString());
                    }
                }
            }
        } else {
            ToastUtils.showToast(this.settings.getResources().getString(R.string.tips_net));
        }
    }
}
