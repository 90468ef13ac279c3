package ru.obvonex.drivers10.fptr.settings;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.obvonex.drivers10.fptr.R;

/**
 * Lists bonded Bluetooth devices and two check box options. Choosing a device returns RESULT_OK
 * with its address and the option flags. Back returns RESULT_OK with the flags only.
 */
public class BluetoothSettingsActivity extends AppCompatActivity
                                       implements AdapterView.OnItemClickListener {
  public final static String EXTRA_DEVICE_ADDRESS = "MACAddress";
  public final static String EXTRA_BLUETOOTH_AUTOENABLE = "AutoEnableBluetooth";
  public final static String EXTRA_BLUETOOTH_AUTODISABLE = "AutoDisableBluetooth";

  private static final int REQUEST_ENABLE_BLUETOOTH = 1;  // запрос на включение bluetooth

  private BluetoothAdapter btAdapter;  // модуль блютуз
  private ArrayAdapter<String> pairedDevicesArrayAdapter;  // упакованные для ListView пары устройств Bluetooth
  private boolean waitingForBluetoothEnabling = false;  // ожидание включения адаптера BlueTooth
  private ActivityResultLauncher<Intent> enableBtLauncher;
  private SeparatedListAdapter dataAdapter;  // список разделов для подключенных устройств

  private List<OptionItem> options = null;  // массив дополнительных опций
  private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // Clicks are ignored while the enable request is pending.
      if (waitingForBluetoothEnabling) {  // ожидание включения адаптера
        return;
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
              BluetoothSettingsActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
        return;
      }

      btAdapter.cancelDiscovery();  // отключаем сканирование для поключения к устройству

      String info = ((TextView) v).getText().toString();
      // Rows are "name\naddress". An address is six two-digit hex groups and five colons, which
      // makes 17 characters.
      String address = info.substring(info.length() - 17);  // MAC адрес устройства
      BluetoothDevice dev = null;
      try {  // проверка корректности mac адреса, приводим к верхнему регистру
        // getRemoteDevice rejects malformed or lowercase addresses with IllegalArgumentException.
        // Such a click is then ignored.
        dev = btAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
      } catch (IllegalArgumentException ex) {
        // пока ничего не делаем
      }
      if (dev != null) {
        closeActivity(dev);
      }
    }
  };

  /**
   * The lists use their own listeners, so this one is never used for them.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  // обработчик нажатий на элементы списка
  private AdapterView.OnItemClickListener optionClickListener = new AdapterView.OnItemClickListener() {
    // Flips only the row's check box view, starting from the item's stored state.
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch (options.get(position).getType()) {
        case itCheckBox:
          OptionItemCheckbox itemCheckBox = (OptionItemCheckbox) options.get(position);
          CompoundButton checkBox = ((CompoundButton) view.findViewById(R.id.checkBox));
          if (checkBox != null) {
            checkBox.setChecked(!itemCheckBox.isChecked());
          }
          break;
      }
    }
  };

  // вывод ошибки и закрытие диалога с ошибкой
  private void closeActivity(String errorMessage) {
    showError(errorMessage);
    finish();
  }

  /**
   * Only on API 31 and above, and only for permissions not yet granted.
   */
  private void ensureBluetoothPermissions() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      return;
    }

    String[] permissions = { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT };
    List<String> missingPermissions = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }
    if (!missingPermissions.isEmpty()) {
      // A dialog will appear to ask user for permissions.
      ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 2);
    }
  }

  // возврат выбранного устройства и закрытие диалога
  private void closeActivity(final BluetoothDevice dev) {
    if (dev == null) {
      return;
    }
    // результат для вызывающей активности
    final Intent intent = new Intent();
    intent.putExtra(EXTRA_DEVICE_ADDRESS, dev.getAddress());
    // Each option is stored under its name, so the flags travel under EXTRA_BLUETOOTH_AUTOENABLE
    // and EXTRA_BLUETOOTH_AUTODISABLE.
    intent.putExtras(serializeSettings());  // сериализуем дополнительные настройки
    setResult(RESULT_OK, intent);

    finish();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent msg) {
    super.onActivityResult(requestCode, resultCode, msg);
    switch (requestCode) {
      case REQUEST_ENABLE_BLUETOOTH:
        // Если запрос отклонен
        if (resultCode != RESULT_OK) {
          closeActivity("Не удалось включить модуль Bluetooth");
        }
        break;
    }
  }

  // нажата кнопка "Назад"
  @Override
  public void onBackPressed() {
    // подготовка полей для передачи основному модулю
    Intent launchNextActivity = new Intent();
    launchNextActivity.putExtras(serializeSettings());
    setResult(RESULT_OK, launchNextActivity);

    finish();
    super.onBackPressed();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fptr_bluetooth_settings_activity);
    ensureBluetoothPermissions();

    Toolbar toolbar = findViewById(R.id.toolbar_bluetooth);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // The default in case the activity finishes before a device is chosen.
    setResult(Activity.RESULT_CANCELED);  // устанавливаем результат сразу так на случай если что-то пошло не так

    // Проверяем наличие на устройстве Bluetooth модуля и, если требуется, запрашиваем включение
    btAdapter = BluetoothAdapter.getDefaultAdapter();
    if (btAdapter == null) {
        String msg = "Bluetooth адаптер не найден";  // Device does not support Bluetooth
      closeActivity(msg);
      // Stops setup, which needs a non-null adapter.
      return;
    }

    // обработка результата запроса на включение Bluetooth
    enableBtLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
      onBluetoothEnableResult(result);
    });

    // Initialize array adapter for paired devices
    pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.fptr_device_name);

    // стандартный список - создаем адаптер для ListView
    dataAdapter = new SeparatedListAdapter(this);
    dataAdapter.addSection("Подключенные устройства", pairedDevicesArrayAdapter);  // прикрепляем заголовок ранее обнаруженных устройств

    // Find and set up the ListView for paired devices
    ListView deviceList = ((ListView) findViewById(R.id.list_devices));
    deviceList.setAdapter(dataAdapter);
    deviceList.setOnItemClickListener(deviceClickListener);

    // Saved state wins over the launch extras. Both hold the same keys because onSaveInstanceState
    // writes serializeSettings().
    final Bundle extraData = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();  // запросили настройки

    // выделяем дополнительные опции из экстра-данных
    options = new ArrayList<>();
    OptionItemCheckbox autoOnOption = new OptionItemCheckbox(EXTRA_BLUETOOTH_AUTOENABLE, "Включать Bluetooth",
            "Включать при надобности модуль Bluetooth");
    autoOnOption.setChecked(extraData.getBoolean(EXTRA_BLUETOOTH_AUTOENABLE));
    options.add(autoOnOption);  // флажок для включения модуля Bluetooth

    OptionItemCheckbox autoOffOption = new OptionItemCheckbox(EXTRA_BLUETOOTH_AUTODISABLE, "Выключать Bluetooth",
            "Выключать модуль Bluetooth при завершении работы");
    autoOffOption.setChecked(extraData.getBoolean(EXTRA_BLUETOOTH_AUTODISABLE));
    options.add(autoOffOption);  // флажок для выключения модуля Bluetooth

    ((ListView) findViewById(R.id.list)).setAdapter(new OptionItemArrayAdapter(this, options));
    // реакция на клики на элементы списка
    ((ListView) findViewById(R.id.list)).setOnItemClickListener(optionClickListener);

  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private Bundle serializeSettings() {
    Bundle data = new Bundle();
    for (int i = 0; i < options.size(); ++i) {
      OptionItem optionItem = options.get(i);
      if (optionItem.getType() == OptionItem.itemType.itCheckBox) {
        data.putBoolean(optionItem.getName(), ((OptionItemCheckbox) optionItem).isChecked());
      } else {
        data.putString(optionItem.getName(), optionItem.getValueAsString());
      }
    }
    return data;
  }

  private void onBluetoothEnableResult(ActivityResult actRes) {
    if (actRes.getResultCode() == RESULT_OK) {
      // The flag is cleared either way, but the device list is filled only on success.
      waitingForBluetoothEnabling = false;
      startSearchDevices();
    } else {
      waitingForBluetoothEnabling = false;  // ожидание закончено
      Toast.makeText(this, "Bluetooth не включен", Toast.LENGTH_SHORT).show();;
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    outState.putAll(serializeSettings());
    super.onSaveInstanceState(outState);
  }

  /**
   * Runs each time the activity becomes visible, so the list is refreshed. On API 31 and above it
   * does nothing without BLUETOOTH_CONNECT.
   */
  public void onStart() {
    super.onStart();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
            BluetoothSettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // поискать модуль Bluetooth при включении
    if (!btAdapter.isEnabled()) {
      // Set before launching so clicks and startSearchDevices() wait for the result.
      waitingForBluetoothEnabling = true;
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      enableBtLauncher.launch(enableBtIntent);
    } else {
      startSearchDevices();
    }
  }

  // показ сообщения об ошибке
  private void showError(String text) {
    // Duration 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this, text, 1).show();
  }

  /**
   * Lists bonded devices only and starts no scan. The list is cleared first, so it stays empty
   * when permission is missing.
   */
  private void startDiscovery() {
    pairedDevicesArrayAdapter.clear();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
            BluetoothSettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();  // получаем список подключенных устройств
    if (!pairedDevices.isEmpty()) {  // если есть сопряженные модули Bluetooth
      // Fill the array adapter with the strings for each paired device, preceded by the name
      for (BluetoothDevice bt : pairedDevices) {
        // deviceClickListener takes the address from the last 17 characters of this text.
        pairedDevicesArrayAdapter.add(bt.getName() + "\n" + bt.getAddress());  // добавляем во входящий список устройство
      }
    }

    dataAdapter.notifyDataSetChanged();
  }

  // начать поиск устройств Bluetoth
  private void startSearchDevices() {
    if (waitingForBluetoothEnabling) {   // ожидание включения адаптера
      return;
    }

    if (!btAdapter.isEnabled()) {
      return;  // модуль Bluetooth недоступен
    }

    startDiscovery();
  }
}
