package microua

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.dialog2.HostSearchDialogKt
import com.mellelor.pos.R
import fiscal.client.DeviceInfo
import fiscal.client.MicroUaApi

/**
 * Searches the local network for the MicroUA register: every host that accepts a connection on
 * port 80 (MicroUaApi.scanNetwork) is asked for its state with the given login and password, and
 * the hosts that answer as a register are listed while the search goes on. Picking one hands it
 * to onHost and closes the dialog.
 */
@Composable
fun HostFetchDialog(login: String, password: String, onHost: (String) -> Unit, onDismiss: () -> Unit) {
    val hosts = remember { mutableStateListOf<String>() }
    var searching by remember { mutableStateOf(true) }

    DisposableEffect(Unit) {
        var active = true
        MicroUaApi.scanNetwork(object : MicroUaApi.ScanListener {
            override fun onStart() {
                searching = true
            }

            override fun onFound(host: String) {
                MicroUaApi.requestDeviceInfo(host, login, password, object : MicroUaApi.DeviceInfoCallback {
                    override fun onInfo(info: DeviceInfo) {
                        if (active && !hosts.contains(host)) hosts.add(host)
                    }

                    override fun onError(error: String?, message: String?) {}
                })
            }

            override fun onFinished(list: MutableList<Any?>?) {
                if (active) searching = false
            }
        })
        onDispose { active = false }
    }

    val found = hosts.toList()
    HostSearchDialogKt.HostSearchDialog(
        stringResource(R.string.micro_ua_host_search),
        found,
        searching,
        stringResource(R.string.cancel),
        { index -> onHost(found[index]) },
        onDismiss,
        currentComposer,
        0
    )
}
