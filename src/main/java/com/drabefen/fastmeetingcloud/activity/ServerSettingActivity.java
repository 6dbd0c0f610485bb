/*
 * Server settings screen acting as the view half of a view-presenter pair. It shows the switch,
 * address, port and history list, reports clicks and current inputs to the presenter, and carries
 * out whatever the presenter asks through the IServerSettingView methods. The presenter is created
 * with this view and must hand itself back through setPresenter before start runs. The system back
 * key and the back button both go to presenter.onBack with the switch state, and the screen closes
 * only when the presenter calls quitServerSetting.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IServerSettingContract;
import com.drabefen.fastmeetingcloud.model.login.ServerParam;
import com.drabefen.fastmeetingcloud.presenter.ServerSettingPresenterImpl;
import com.drabefen.fastmeetingcloud.util.SystemUtils;
import com.drabefen.fastmeetingcloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器设置页面：开关、地址和端口输入、历史记录（可删除），返回时由P层保存
 */
public class ServerSettingActivity extends AppCompatActivity implements
        IServerSettingContract.IServerSettingView, View.OnClickListener {

    private IServerSettingContract.IServerSettingPresenter presenter;
    private SwitchCompat serverSwitch;
    private EditText addressEditText;
    private EditText portEditText;
    private ListView serverListView;
    private ServerListAdapter serverListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);
        serverSwitch = findViewById(R.id.switch_server);
        addressEditText = findViewById(R.id.edtTxt_server_address);
        portEditText = findViewById(R.id.edtTxt_server_port);
        serverListView = findViewById(R.id.lv_server_history);
        serverListAdapter = new ServerListAdapter();
        serverListView.setAdapter(serverListAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_server_history).setOnClickListener(this);
        // 用点击而不是选中状态监听，代码设置开关状态时不通知P层
        serverSwitch.setOnClickListener(this);
        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a history entry copies its address and port into the inputs and closes
                // the list; nothing is saved here.
                ServerParam param = (ServerParam) serverListAdapter.getItem(position);
                setServerAddress(param.mServerAddress);
                setServerPort(param.mServerPort);
                hideServerList();
            }
        });

        // The presenter field is set only in setPresenter, so this constructor has to call it;
        // otherwise start below meets a null field.
        new ServerSettingPresenterImpl(this);
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop is passed on, whether the screen is leaving or only going to the background.
        presenter.onStop();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone does not close the screen; closing happens only
        // through quitServerSetting.
        presenter.onBack(serverSwitch.isChecked());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            presenter.onBack(serverSwitch.isChecked());
        } else if (id == R.id.btn_server_history) {
            // The presenter answers the history button through showServerList or
            // showServerHistoryListEmpty.
            presenter.onSpinnerClick();
        } else if (id == R.id.switch_server) {
            // isChecked already holds the toggled value when the click arrives.
            presenter.onSwitchClick(serverSwitch.isChecked());
        }
    }

    @Override
    public void setPresenter(IServerSettingContract.IServerSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setServerSwitchButtonState(boolean isSwitchOn) {
        serverSwitch.setChecked(isSwitchOn);
        // The input fields follow the switch: enabled when it is on, and disabled with the
        // keyboard hidden when it is off.
        if (isSwitchOn) {
            setServerInputAndSoftInputEnable();
        } else {
            setServerInputAndSoftInputDisable();
        }
    }

    @Override
    public String getCurAddress() {
        // Both getters trim, so leading and trailing spaces never reach the presenter.
        return addressEditText.getText().toString().trim();
    }

    @Override
    public String getCurPort() {
        return portEditText.getText().toString().trim();
    }

    @Override
    public void showServerSettingIllegal() {
        ToastUtils.shortToast(R.string.server_setting_illegal);
    }

    @Override
    public void quitServerSetting() {
        finish();
    }

    @Override
    public void showServerHistoryListEmpty() {
        ToastUtils.shortToast(R.string.server_history_empty);
    }

    @Override
    public void showServerList(List<ServerParam> servers) {
        serverListAdapter.setServers(servers);
        serverListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setServerInputAndSoftInputEnable() {
        addressEditText.setEnabled(true);
        portEditText.setEnabled(true);
    }

    @Override
    public void setServerInputAndSoftInputDisable() {
        addressEditText.setEnabled(false);
        portEditText.setEnabled(false);
        SystemUtils.hideSoftInput(this, addressEditText);
    }

    @Override
    public void hideServerList() {
        serverListView.setVisibility(View.GONE);
    }

    @Override
    public void setServerAddress(String address) {
        addressEditText.setText(address);
    }

    @Override
    public void setServerPort(String port) {
        portEditText.setText(port);
    }

    /**
     * 服务器历史记录，每行右侧的删除按钮交给P层处理
     */
    private class ServerListAdapter extends BaseAdapter {
        private List<ServerParam> servers = new ArrayList<>();

        void setServers(List<ServerParam> servers) {
            // The list is copied, so later changes to the caller's list show only after another
            // showServerList call.
            this.servers = new ArrayList<>(servers);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return servers.size();
        }

        @Override
        public Object getItem(int position) {
            return servers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are inflated only when no recycled view is offered.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_server_history, parent, false);
            }
            final ServerParam param = servers.get(position);
            ((TextView) view.findViewById(R.id.tv_server_item)).setText(
                    param.mServerAddress + ":" + param.mServerPort);
            // The listener is set on every bind, so a recycled row deletes the entry it now shows
            // rather than the one it was first built for.
            view.findViewById(R.id.iv_server_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onServerListDeleteClick(param);
                }
            });
            return view;
        }
    }
}
