package com.xd.powersave.optimization.ui.connect.netspeed

import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xd.powersave.optimization.R
import com.xd.powersave.optimization.ui.base.BaseKSDActivity
import com.xd.powersave.optimization.ui.connect.WifiConnectParams
import com.xd.powersave.optimization.util.ClickBinder
import com.xd.powersave.optimization.util.PrefsUtil
import com.xd.powersave.optimization.util.StatusBarHelper
import com.xd.powersave.optimization.util.ToastUtil

class AddWifiPasswordDSActivity : BaseKSDActivity() {
    /**
     * Holds the "password_id" extra read in initView: -1 means a new entry is being added, and any
     * other value is the networkId of the stored entry being edited.
     */
    private var passwordId:  Int? = 0
    /**
     * A value of -1 means no location type has been chosen yet, which save rejects. Values 0 to 3
     * match the four type icons in the order gs, jt, sc, qt.
     */
    private var selectedType: Int? = -1
    override fun getLayoutId(): Int = R.layout.jz_activity_add_wifi_password

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setTransparent(this)
        // Back button
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The default of -1 applies when the extra is absent, so the form starts empty and save
        // takes the add path.
        passwordId = intent.getIntExtra("password_id", -1)

        ClickBinder.bind(findViewById<TextView>(R.id.tv_add_password), object : ClickBinder.ClickListener {
            override fun onClick() {
                save()
            }
        })

        // Each of the four type icons stores its index in selectedType and refreshes all icons, so
        // only the tapped one shows as selected.
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_type_gs), object : ClickBinder.ClickListener {
            override fun onClick() {
                selectedType = 0
                updateTypeSelection()
            }
        })
        
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_type_jt), object : ClickBinder.ClickListener {
            override fun onClick() {
                selectedType = 1
                updateTypeSelection()
            }
        })
        
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_type_sc), object : ClickBinder.ClickListener {
            override fun onClick() {
                selectedType = 2
                updateTypeSelection()
            }
        })
        
        ClickBinder.bind(findViewById<ImageView>(R.id.iv_type_qt), object : ClickBinder.ClickListener {
            override fun onClick() {
                selectedType = 3
                updateTypeSelection()
            }
        })

        // This runs after the listeners are bound, so a loaded entry's type can still be changed
        // by tapping another icon.
        if (passwordId != -1) {
            loadPassword()
        }
    }

    /**
     * Selects only the icon whose index equals selectedType. With -1, all four are cleared.
     */
    private fun updateTypeSelection() {
        findViewById<ImageView>(R.id.iv_type_gs).isSelected = selectedType == 0
        findViewById<ImageView>(R.id.iv_type_jt).isSelected = selectedType == 1
        findViewById<ImageView>(R.id.iv_type_sc).isSelected = selectedType == 2
        findViewById<ImageView>(R.id.iv_type_qt).isSelected = selectedType == 3
    }

    /**
     * Parses the JSON list stored under "password_list" and fills the form from the entry whose
     * networkId equals passwordId. If nothing is stored or no entry matches, the form stays blank
     * and selectedType stays -1.
     */
    private fun loadPassword() {
        val listString = PrefsUtil.getString("password_list")
        if (!listString.isNullOrEmpty()) {
            val list: MutableList<WifiConnectParams> = Gson().fromJson(listString, object : TypeToken<MutableList<WifiConnectParams>>() {}.type) ?: mutableListOf()
            val item = list.find { it.networkId == passwordId }
            if (item != null) {
                // The stored fields map crosswise: remarks come from ssid, name from password and
                // password from capabilities. save writes the same mapping, so the two must change
                // together.
                findViewById<EditText>(R.id.et_remarks).text = Editable.Factory.getInstance().newEditable(item.ssid)
                findViewById<EditText>(R.id.et_name).text = Editable.Factory.getInstance().newEditable(item.password)
                findViewById<EditText>(R.id.et_password).text = Editable.Factory.getInstance().newEditable(item.capabilities)
                findViewById<ImageView>(R.id.iv_type_gs).isSelected = (0 == item.type)
                findViewById<ImageView>(R.id.iv_type_jt).isSelected = (1 == item.type)
                findViewById<ImageView>(R.id.iv_type_sc).isSelected = (2 == item.type)
                findViewById<ImageView>(R.id.iv_type_qt).isSelected = (3 == item.type)
                // This keeps selectedType in step with the icons, so saving an edit without
                // tapping a type keeps the loaded type.
                selectedType = item.type
            }
        }
    }

    /**
     * Checks remarks, name, password and type in that order. The first empty one shows a toast and
     * returns without writing anything. Otherwise it updates the matching stored entry in place or
     * appends a new one, rewrites the whole list to prefs and closes the screen.
     */
    private fun save() {
        val remarks = findViewById<EditText>(R.id.et_remarks).text.toString()
        
        if (remarks.isEmpty()) {
            ToastUtil.show("请输入备注")
            return
        }

        val name = findViewById<EditText>(R.id.et_name).text.toString()
        
        if (name.isEmpty()) {
            ToastUtil.show("请输入wifi名称")
            return
        }

        val password = findViewById<EditText>(R.id.et_password).text.toString()
        
        if (password.isEmpty()) {
            ToastUtil.show("请输入wifi密码")
            return
        }

        if(selectedType == -1){
            ToastUtil.show("请选择wifi地点")
            return
        }

        // The form values go into the same crosswise fields that loadPassword reads back.
        val wifiItem = WifiConnectParams()
        wifiItem.ssid = remarks
        wifiItem.password = name
        wifiItem.capabilities = password
        wifiItem.type = selectedType

        val listString = PrefsUtil.getString("password_list")
        if (!listString.isNullOrEmpty()) {
            val list: MutableList<WifiConnectParams> = Gson().fromJson<List<WifiConnectParams>>(listString, object : TypeToken<List<WifiConnectParams>>() {}.type) as MutableList<WifiConnectParams>
            
            // Check if editing or adding
            val existingItem = list.find { it.networkId == passwordId }
            
            if (existingItem != null) {
                // Update existing
                existingItem.ssid = wifiItem.ssid
                existingItem.password = wifiItem.password
                existingItem.capabilities = wifiItem.capabilities
                existingItem.type = wifiItem.type
                
                // The edited object is still inside list, so serializing the list saves the
                // change.
                PrefsUtil.put("password_list", Gson().toJson(list))
                ToastUtil.show("保存成功")
                finish()
            } else {
                // Add new
                if (list.size >= 30) {
                    ToastUtil.show("最多添加30个")
                    return
                }
                
                // New id is one above the highest stored id
                var maxId = 0
                for (item in list) {
                    if (item.networkId!! > maxId) {
                        maxId = item.networkId!!
                    }
                }
                
                wifiItem.networkId = maxId + 1
                
                list.add(wifiItem)
                PrefsUtil.put("password_list", Gson().toJson(list))
                ToastUtil.show("保存成功")
                finish()
            }
        } else {
            // With nothing stored yet, the first entry starts a new list with networkId 1.
            val list = mutableListOf<WifiConnectParams>()
            wifiItem.networkId = 1
            list.add(wifiItem)
            PrefsUtil.put("password_list", Gson().toJson(list))
            ToastUtil.show("保存成功")
            finish()
        }
    }

    /**
     * Nothing is loaded here; all setup happens in initView.
     */
    override fun initData() {
    }


}
