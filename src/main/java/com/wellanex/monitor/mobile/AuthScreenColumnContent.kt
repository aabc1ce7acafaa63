/*
 * Renders a scrollable login and registration form and sends its actions to AppViewModel.
 * AuthScreen creates six MutableState holders from MonitorUiState and passes them to
 * AuthScreenColumnContent, which draws the fields, chips and buttons. It reads uiState.authMode to
 * decide between logging in and registering. Only edits to the server address go to the view model
 * as they are typed; the other fields reach it when the submit button is pressed.
 */
package com.wellanex.monitor.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means this can only be called inside a Column's content, as AuthScreen
 * does. The caller owns the state holders, so typed values survive while this content recomposes.
 */
@Composable
private fun ColumnScope.AuthScreenColumnContent(
    uiState: MonitorUiState,
    viewModel: AppViewModel,
    username: MutableState<String>,
    password: MutableState<String>,
    displayName: MutableState<String>,
    phoneNumber: MutableState<String>,
    serverUrl: MutableState<String>,
    accountType: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "登录或注册家长/教师账号",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text("注册后可以生成绑定码，在学生电脑上完成首次绑定。")
        // The update banner appears only when updateNotice is non-null.
        uiState.updateNotice?.let { UpdateBanner(notice = it) }
        // One dismiss callback clears both the error and the success message through the view
        // model.
        MessageBanners(
            errorMessage = uiState.errorMessage,
            successMessage = uiState.successMessage,
            onDismiss = { viewModel.dismissMessages() }
        )
        // Each edit goes to the view model and to the local state. The local state is what the
        // field shows, so typing appears at once.
        OutlinedTextField(
            value = serverUrl.value,
            onValueChange = { viewModel.updateServerUrlInput(it); serverUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("服务器地址") },
            singleLine = true
        )
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("用户名") },
            singleLine = true
        )
        // The password is masked. Unlike username, it always starts empty.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )
        // These fields are hidden in login mode, but their state holders keep their values.
        // Switching back to register shows the earlier input again.
        if (uiState.authMode == AuthMode.REGISTER) {
            OutlinedTextField(
                value = displayName.value,
                onValueChange = { displayName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("显示名称") },
                singleLine = true
            )
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = { phoneNumber.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("手机号") },
                singleLine = true
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The two chips act as a single choice: a click stores the exact string "PARENT"
                // or "TEACHER". A check icon appears only on the chip whose string matches. If
                // accountType was created with any other value, neither chip shows a check.
                AssistChip(
                    onClick = { accountType.value = "PARENT" },
                    label = { Text("家长账号") },
                    leadingIcon = if (accountType.value == "PARENT") {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else null
                )
                AssistChip(
                    onClick = { accountType.value = "TEACHER" },
                    label = { Text("教师账号") },
                    leadingIcon = if (accountType.value == "TEACHER") {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else null
                )
            }
        }
        // The login branch sends only the username and password; the display name, phone number
        // and account type are ignored there.
        Button(
            onClick = {
                if (uiState.authMode == AuthMode.LOGIN) {
                    viewModel.loginParent(username.value, password.value)
                } else {
                    viewModel.registerAccount(
                        username = username.value,
                        password = password.value,
                        displayName = displayName.value,
                        phoneNumber = phoneNumber.value,
                        accountType = accountType.value
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = if (uiState.authMode == AuthMode.LOGIN) "登录" else "注册",
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }
        // This only asks the view model to change modes. The new authMode comes back through
        // uiState and changes the fields and labels on the next recomposition.
        TextButton(onClick = {
            viewModel.switchAuthMode(
                if (uiState.authMode == AuthMode.LOGIN) AuthMode.REGISTER else AuthMode.LOGIN
            )
        }) {
            Text(
                if (uiState.authMode == AuthMode.LOGIN) "没有账号？去注册" else "已有账号？去登录"
            )
        }
    }
}

@Composable
fun AuthScreen(uiState: MonitorUiState, viewModel: AppViewModel) {
    // remember has no keys, so uiState is read only on first composition. Later changes to
    // uiState.username and the other seeded values do not overwrite what the user has typed.
    val username = remember { mutableStateOf(uiState.username) }
    val password = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf(uiState.displayName) }
    val phoneNumber = remember { mutableStateOf("") }
    val serverUrl = remember { mutableStateOf(uiState.serverUrl) }
    val accountType = remember { mutableStateOf(uiState.accountType) }
    // Vertical scrolling lets the longer registration form, with its extra fields and chips, fit
    // on short screens.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        AuthScreenColumnContent(uiState, viewModel, username, password, displayName, phoneNumber, serverUrl, accountType)
    }
}
