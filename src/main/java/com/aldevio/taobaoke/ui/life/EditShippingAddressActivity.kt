/*
 * Screen for adding or editing a shipping address: when a ShippingAddressEntity arrives in the
 * "addressEntity" extra, its fields prefill the form and a delete action appears. The area field
 * opens a city picker, loading the city list through the presenter on first use and caching it;
 * the picked CityItem supplies area_id on save. Saving validates the fields, builds an HttpRequest
 * and passes it to the presenter, and the delete and save callbacks close the screen with
 * RESULT_OK on success.
 */
package com.aldevio.taobaoke.ui.life

import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.ChooseCityDialog
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.life.EditShippingAddressPresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_edit_shipping_address.*

@ContentView(R.layout.activity_edit_shipping_address)
class EditShippingAddressActivity : MvpActivity<LifeContract.IEditShippingAddressPresenter>(),
    LifeContract.IEditShippingAddressView {

    // Holds the city chosen in this session; stays null until the picker's callback runs.
    private var cityItem: CityItem? = null
    // Null when the extra is absent or of another type, which puts the screen in add mode (title,
    // no delete, no id sent).
    private val addressEntity: ShippingAddressEntity? by lazy {
        intent.getSerializableExtra("addressEntity") as? ShippingAddressEntity
    }
    // Cache of the city list, so the picker makes only one successful load per screen instance.
    private val cityItemList = mutableListOf<CityItem>()

    override fun createPresenter(): LifeContract.IEditShippingAddressPresenter = EditShippingAddressPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        val title = if (addressEntity.isNull()) "添加地址" else "编辑地址"
        val titleBar = TitleBar.getTitleBar(this, title).setStatusColor()

        leftImage.singleClick {
            finishWithAnimation()
        }

        addressEntity?.apply {
            titleBar.setRightText("删除")
            rightText.singleClick {
                showProgressDialog("删除中")
                mPresenter?.deleteAddress(id)
            }
            // Views are qualified because the entity has fields with the same names
            this@EditShippingAddressActivity.name.setText(name)
            this@EditShippingAddressActivity.tel.setText(tel)

            this@EditShippingAddressActivity.addressPrefix.text = addressPrefix
            this@EditShippingAddressActivity.addressPostfix.setText(addressPostfix)
            if (isDefault) {
                this@EditShippingAddressActivity.setDefault.isChecked = true
            } else {
                this@EditShippingAddressActivity.setNotDefault.isChecked = true
            }
        }

        addressPrefix.singleClick {
            KeyboardUtils.hideSoftInput(this)
            // If a load returned no data, nothing is cached and the next tap requests the list
            // again.
            if (cityItemList.isEmpty()) {
                showProgressDialog("加载中")
                mPresenter?.getCityListData()
            } else {
                ChooseCityDialog(this, cityItemList, ::callback).showPopupWindow()
            }
        }
    }

    fun onClick(view: View) {
        val personName = name.text.toString().trim()
        val mobile = tel.text.toString().trim()
        val area = addressPrefix.text.toString().trim()
        val mAndEAddress = addressPostfix.text.toString().trim()
        // Sends 0 whenever setDefault is unchecked, including a new address where neither option
        // was chosen.
        val first = if (setDefault.isChecked) 1 else 0
        // Checks run in form order and stop at the first failure, so only one toast is shown per
        // tap.
        if (personName.isBlank()) {
            toast("请输入收货人姓名")
            return
        }
        if (!RegexUtils.isTel(mobile)) {
            toast("手机号填写不正确")
            return
        }
        if (area.isBlank()) {
            toast("请选择所在地区")
            return
        }
        if (mAndEAddress.isBlank()) {
            toast("请填写详细地址")
            return
        }

        val request = HttpRequest()
        if (addressEntity != null) {
            // The id is sent only for an existing address, so a new address goes out without one.
            request.put("id", addressEntity!!.id)
        }
        request.put("mobile", mobile)
        request.put("name", personName)

        // A city picked now takes priority over the stored cityId, so editing without reopening
        // the picker keeps the old area id.
        val areaId = cityItem?.id ?: addressEntity?.cityId ?: ""
        request.put("area_id", areaId)
        request.put("area", area)
        request.put("address", mAndEAddress)
        request.put("first", first)
        showProgressDialog("提交中")
        mPresenter?.editShippingAddress(request)
    }


    override fun onGetCityListData(result: BaseResult<List<CityItem>>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // Null data on a successful result neither caches anything nor opens the picker.
            result.data?.let {
                // 更新地址列表
                cityItemList.addAll(it)
                // 展示popup
                ChooseCityDialog(this, it, ::callback).showPopupWindow()
            }
        } else {
            toast(result.msg)
        }
    }

    // Passed to ChooseCityDialog as a function reference; it stores the pick for area_id and shows
    // its name in the area field.
    fun callback(cityItem: CityItem) {
        this.cityItem = cityItem
        addressPrefix.text = cityItem.name
    }

    // The progress dialog is hidden and the message shown before any result check, so failures
    // also end the spinner.
    override fun onDeleteAddress(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess()) {
            setResult(RESULT_OK)
            finishWithAnimation()
        }
    }

    override fun onEditShippingAddress(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess()) {
            setResult(RESULT_OK)
            finishWithAnimation()
        }
    }
}
