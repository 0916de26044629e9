/*
 * Shows AddSales.salesItems as a list, one row per SalesInfo, built from the
 * item_add_sales_info_list layout. getView reuses recycled rows through the SalesViewHolder kept
 * in the row's tag, clears them, and marks every row after the first as deletable. It then
 * attaches new focus, touch and click listeners tied to the row's position and fills the inputs
 * from the stored item. Edits reach salesItems only through SalesFocusChangeListener, and the list
 * shows a change in salesItems size only after the adapter is told its data changed.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

/**
 * 业务员信息列表
 */
public class SalesListAdapter extends BaseAdapter {
    //NOTE 活动引用
    //---------------------------------------------------------
    final AddSales salesActivity;

    /**
     * 构造方法
     *
     * @param context
     *              列表上下文
     */
    public SalesListAdapter(final AddSales salesActivity, final Context context) {
        super();
        this.salesActivity = salesActivity;
        this.context = context;
        // The inflater is created once here and reused for every new row.
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * 列表重置
     *
     * @param holder
     *          列表
     */
    protected void resetViewHolder(SalesViewHolder holder) {
        // Runs on a recycled row before getView replaces its listeners and values for the new
        // position; setText(null) leaves the field empty.
        holder.nameInput.setText(null);
        holder.phoneInput.setText(null);
        holder.idPhotoView.setImageBitmap(null);
    }
    ///////////////////////////////////////////////////////////

    //NOTE 接口实现
    //---------------------------------------------------------

    /**
     * 获取业务员信息列表长度
     * {@code salesActivity.salesItems}内有多少项信息，业务员信息列表即有多长
     */
    @Override
    public int getCount() {
        // The row count follows salesItems directly, so items added or removed there change the
        // number of rows at the next refresh.
        return salesActivity.salesItems.size();
    }

    /**
     * 返回指定下标本身
     *
     * @param position
     *              下标
     */
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the SalesInfo; code that needs the
        // data reads salesItems.get(position).
        return position;
    }

    /**
     * 返回指定下标处列表项标识
     *
     * @param position
     *              下标
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取列表项类型,第一项为通常类型,其余项目为可删除类型
     *
     * @param position
     *              下标
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 gets normalViewType and every later position gets deleteViewType. With three
        // items the types are 0, 1, 1, so only the first row has no delete label.
        return position > 0 ? deleteViewType : normalViewType;
    }

    /**
     * 获取给定下标列表项显示内容视图
     *
     * @param position
     *            下标
     * @param convertView
     *            视图
     * @param parent
     *            视图控制器
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder is an instance field that is overwritten on every call, so it refers only to the
        // row being bound during the current call.
        holder = null;
        int      type        = getItemViewType(position);
        // A null convertView means no recycled row is available. A new row is inflated with no
        // parent, and its child views are looked up once and cached in the tag for later reuse.
        if (convertView == null) {
            holder = new SalesViewHolder();
            convertView = inflater.inflate(R.layout.item_add_sales_info_list, null);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
            holder.phoneLabel = (TextView) convertView.findViewById(R.id.phone);
            holder.idLabel = (TextView) convertView.findViewById(R.id.id);
            holder.editButton = (TextView) convertView.findViewById(R.id.sales_item_edit);
            holder.nameInput = (EditText) convertView.findViewById(R.id.sales_name);
            holder.phoneInput = (EditText) convertView.findViewById(R.id.sales_phone);
            holder.idPhotoView = (ImageView) convertView.findViewById(R.id.sales_id_photo);
            holder.upButton = (ImageView) convertView.findViewById(R.id.up_btn);
            convertView.setTag(holder);
        } else {
            holder = (SalesViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // The first row's button shows no text. Every other row shows 删除 and gets a touch listener
        // that recolors the label when pressed.
        if (type == normalViewType) {
            holder.editButton.setText(null);
            holder.editButton.setBackgroundColor(salesActivity.getResources().getColor(R.color.white));
        } else if (type == deleteViewType) {
            holder.editButton.setText("删除");
            holder.editButton.setBackgroundColor(salesActivity.getResources().getColor(R.color.white));
            holder.editButton.setOnTouchListener(
                new TextTouchHighlightListener(salesActivity, holder.editButton));
        }
        // New listeners are attached on every call because a recycled row may now stand for
        // another position; each listener keeps the position current at this call.
        holder.nameInput.setOnFocusChangeListener(
            new SalesFocusChangeListener(salesActivity, holder.nameInput, position));
        holder.phoneInput.setOnFocusChangeListener(
            new SalesFocusChangeListener(salesActivity, holder.phoneInput, position));
        holder.idPhotoView.setOnFocusChangeListener(
            new SalesFocusChangeListener(salesActivity, holder.idPhotoView, position));
        // One SalesRowButtonListener serves both the edit and upload buttons of this row. The
        // itemListener field only keeps the one created most recently.
        itemListener = new SalesRowButtonListener(salesActivity, position, holder);
        holder.editButton.setOnClickListener(itemListener);
        holder.upButton.setOnClickListener(itemListener);
        // Values are read from salesItems at this position. A null name or phone shows an empty
        // field, and a null photo shows no image.
        holder.nameInput.setText(salesActivity.salesItems.get(position).name);
        holder.phoneInput.setText(salesActivity.salesItems.get(position).phone);
        holder.idPhotoView.setImageBitmap(salesActivity.salesItems.get(position).idPhoto);
        return convertView;
    }
    ///////////////////////////////////////////////////////////

    //NOTE 私有属性
    //---------------------------------------------------------
    private Context             context;
    private LayoutInflater      inflater;
    private SalesViewHolder     holder;
    private SalesRowButtonListener itemListener;
    /**
     * The two view type codes that getItemViewType returns.
     */
    private int                 normalViewType = 0;
    private int                 deleteViewType = 1;
    ///////////////////////////////////////////////////////////

}
