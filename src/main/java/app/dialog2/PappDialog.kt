/*
 * Builds dialogs in Compose from a sized surface, an optional title, a scrolling content area
 * (message, custom composable or Android view), an optional lazy item list and a row or column of
 * buttons. PappDialogContent lays these parts out in that order, and its buttons flow through
 * DialogButtons and ButtonsLocal down to DialogButton, which runs the button's callback and then
 * asks for dismissal if the button says so. PappDialogStackWindow hosts whatever value of T is
 * current in a full-screen Dialog window. It feeds that value into a MutableTransitionState that
 * DialogStackLayers animates, drawing its own scrim. The window stays open until both the content
 * transition and the scrim fade have finished after the value becomes null.
 */
package app.dialog2

import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import app.dialog.DialogItem
import app.dialog.dialogScrollbar
import app.dialog.dialogScrollbarPadding
import app.dialog.lazyListDialogScrollbar
import theme.AppTheme
import theme.isWideScreen
import ui.ButtonWithId
import ui.DefaultButton
import ui.Sentiment

private val okCancelButtons = listOf(
    DefaultButton("ок", Sentiment.POSITIVE, {}, true, { true }),
    DefaultButton("отмена", Sentiment.NEGATIVE, {}, true, { true }),
)

private val consentButtons = listOf(
    DefaultButton("политика конфиденциальности", Sentiment.NEUTRAL, {}, true, { true }),
    DefaultButton("принимаю", Sentiment.POSITIVE, {}, true, { true }),
    DefaultButton("отклоняю", Sentiment.NEGATIVE, {}, true, { true }),
)

/**
 * Shows a text button whose label is uppercased. When stacked is true the label is aligned to the
 * end, and when enabled is false the label is greyed and clicks are ignored.
 */
@Composable
fun DialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
    enabled: Boolean = true,
) {
    // clickable comes before padding, so the padded area around the label also takes taps. The
    // bottom padding is larger than the top.
    Box(
        modifier = modifier
            .clickable(enabled = enabled, onClick = { onClick() })
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp),
    ) {
        Text(
            text = text.uppercase(),
            color = if (enabled) {
                MaterialTheme.colorScheme.primary
            } else {
                // 38% alpha of onSurface gives the disabled label colour.
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
            },
            textAlign = if (stacked) TextAlign.End else TextAlign.Start,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DialogButtons(
    stacked: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    defaultButtons: List<DefaultButton>,
    buttonsWithId: List<ButtonWithId>,
) {
    // The button content is built once as a lambda, so the same buttons can be placed in either
    // the Column or the FlowRow below.
    val buttons: @Composable () -> Unit = {
        ButtonsLocal(
            onDismissRequest = onDismissRequest,
            stacked = stacked,
            defaultButtons = defaultButtons,
            buttonsWithId = buttonsWithId,
        )
    }

    // Stacked buttons go one under another, otherwise they wrap in rows.
    if (stacked) {
        Column(
            modifier = modifier
                .padding(top = 16.dp, end = 8.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.End,
        ) {
            buttons()
        }
    } else {
        FlowRow(
            modifier = modifier
                .padding(top = 16.dp, end = 8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            buttons()
        }
    }
}

/**
 * Emits every id-carrying button in list order, then every default button ordered by its type's
 * enum ordinal. Each enabled() is read during composition, so a change in it shows only after a
 * recomposition.
 */
@Composable
private fun ButtonsLocal(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
    stacked: Boolean = false,
    defaultButtons: List<DefaultButton>,
    buttonsWithId: List<ButtonWithId>,
) {
    buttonsWithId.forEach { button ->
        val enabled = button.enabled()
        DialogButton(
            text = button.text,
            onClick = {
                button.onClick(button.id)
                if (button.dismissOnClick) onDismissRequest()
            },
            modifier = modifier,
            stacked = stacked,
            enabled = enabled,
        )
    }

    // sortedBy is stable, so two buttons of the same type keep their given order. Types are placed
    // in the order they are declared in their enum.
    defaultButtons
        .sortedBy { it.type.ordinal }
        .forEach { button ->
            val enabled = button.enabled()
            DialogButton(
                text = button.text,
                onClick = {
                    button.onClick()
                    if (button.dismissOnClick) onDismissRequest()
                },
                modifier = modifier,
                stacked = stacked,
                enabled = enabled,
            )
        }
}

/**
 * Sizes a dialog surface from the screen width and places dialogContent in a padded column inside
 * it.
 */
@Composable
fun DialogSurface(
    modifier: Modifier = Modifier,
    fullHeight: Boolean = false,
    dialogContent: @Composable ColumnScope.() -> Unit,
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // On a wide screen the cap is 60% of the width, limited to 560dp: a 1000dp screen gives
    // min(600, 560) = 560dp. Otherwise the cap is the screen width less 32dp: a 400dp screen gives
    // 368dp.
    val width = if (isWideScreen()) minOf(screenWidthDp * 0.6f, 560f).dp else (screenWidthDp - 32).dp
    // With fullHeight the surface fills the height available to it, minus 24dp at the top and
    // bottom. Otherwise it is only as tall as its content.
    val heightModifier = if (fullHeight) {
        Modifier
            .fillMaxHeight()
            .padding(vertical = 24.dp)
    } else {
        Modifier.wrapContentHeight()
    }
    val sizeModifier = Modifier.wrapContentWidth().then(heightModifier)
    // Wide screens get a 360dp floor so short content does not produce a very narrow dialog.
    val minWidth = if (isWideScreen()) 360 else 0

    Surface(
        modifier = sizeModifier.widthIn(min = minWidth.dp, max = width),
        shape = MaterialTheme.shapes.large,
        color = AppTheme.backgrounds.dialog,
    ) {
        // The caller's modifier is applied to this inner column, not to the Surface.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            dialogContent()
        }
    }
}

@Composable
fun DialogTitle(
    title: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = title,
        modifier = modifier.padding(top = 8.dp, bottom = 8.dp),
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
fun DialogMessage(
    message: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = message,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Assembles a full dialog on a DialogSurface: the title, then a column for message, customContent
 * and view, then the item list, then the buttons. Each part is emitted only when its input is
 * present.
 */
@Composable
fun PappDialogContent(
    title: String?,
    modifier: Modifier = Modifier,
    message: String? = null,
    stackedButtons: Boolean = false,
    onDismissRequest: () -> Unit = {},
    view: View? = null,
    customContent: (@Composable () -> Unit)? = null,
    fullHeight: Boolean = false,
    items: List<DialogItem> = emptyList(),
    buttonsWithId: List<ButtonWithId> = emptyList(),
    defaultButtons: List<DefaultButton> = emptyList(),
) {
    DialogSurface(
        modifier = modifier,
        fullHeight = fullHeight,
    ) {
        title?.let { DialogTitle(it) }

        val itemsEmpty = items.isEmpty()
        // If there are items, the content column gets no weight and the list below takes the
        // remaining space. Otherwise the column takes the leftover height: filling it when
        // fullHeight is set, or with fill = false, so it may be shorter but never taller than the
        // space left and scrolls beyond that.
        val contentModifier = when {
            !itemsEmpty -> Modifier
            fullHeight -> Modifier.weight(1f)
            else -> Modifier.weight(1f, fill = false)
        }
        // The content scrolls by itself only when there is no view and no item list.
        val scrollable = view == null && itemsEmpty
        // The scroll state is remembered even when the column does not scroll.
        val scrollState = rememberScrollState()

        // The column is composed only if at least one of message, customContent or view is given.
        if (message != null || customContent != null || view != null) {
            Column(
                modifier = if (scrollable) {
                    contentModifier
                        .verticalScroll(scrollState)
                        .dialogScrollbar(scrollState)
                        .padding(end = dialogScrollbarPadding)
                } else {
                    contentModifier
                },
            ) {
                if (message != null) {
                    DialogMessage(message)
                }

                if (customContent != null) {
                    customContent()
                }

                if (view != null) {
                    // The factory runs only when this AndroidView first enters composition, so the
                    // same view instance can be handed in again on a later showing.
                    AndroidView(
                        factory = { _ ->
                            // A view can only have one parent, so detach it from the previous one.
                            (view.parent as? ViewGroup)?.removeView(view)
                            view
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        // The list has its own lazy scrolling and scrollbar. It is weighted like the content
        // column would be, so a long list scrolls inside the dialog instead of pushing the buttons
        // off screen.
        if (!itemsEmpty) {
            val listState = rememberLazyListState()
            LazyColumn(
                modifier = (if (fullHeight) Modifier.weight(1f) else Modifier.weight(1f, fill = false))
                    .lazyListDialogScrollbar(listState)
                    .padding(end = dialogScrollbarPadding),
                state = listState,
            ) {
                // Keys must be unique within the list, so each item is keyed by its position.
                itemsIndexed(items, key = { index, _ -> index }) { _, item ->
                    when (item) {
                        is DialogItem.TextItem -> TextItem(item)
                        is DialogItem.TwoRowTextItem -> TwoRowsTextItem(item)
                        is DialogItem.IconTextItem -> IconTextItem(item)
                    }
                }
            }
        }

        // The button row is skipped when both button lists are empty.
        if (defaultButtons.isNotEmpty() || buttonsWithId.isNotEmpty()) {
            DialogButtons(
                stacked = stackedButtons,
                onDismissRequest = onDismissRequest,
                defaultButtons = defaultButtons.toList(),
                buttonsWithId = buttonsWithId.toList(),
            )
        }
    }
}

/**
 * Keeps one Dialog window open for the current dialog value and animates changes between values. A
 * null value means no dialog. dismissable decides whether back presses and scrim taps may close
 * the current value. contentKey decides when a new value counts as a different layer that should
 * animate in.
 */
@Composable
fun <T> PappDialogStackWindow(
    dialog: T?,
    dismissable: (T) -> Boolean,
    contentKey: (T) -> Any?,
    onDismissRequest: (T) -> Unit,
    content: @Composable (T) -> Unit,
) {
    val transitionState = remember { MutableTransitionState<T?>(null) }
    // The target is set on every recomposition, so the transition always heads toward the latest
    // dialog value, including null.
    transitionState.targetState = dialog

    // The scrim fades in to 32% black over 180ms and fades out over 120ms.
    val scrimAlpha by animateFloatAsState(
        targetValue = if (dialog != null) 0.32f else 0f,
        animationSpec = tween(if (dialog != null) 180 else 120),
        label = "dialogScrim",
    )

    // The window goes away only after the closing animation has played out.
    if (dialog == null && transitionState.isIdle && scrimAlpha < 0.005f) {
        return
    }

    Dialog(
        onDismissRequest = {
            dialog?.takeIf { dismissable(it) }?.let { onDismissRequest(it) }
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // The window is reached through the Dialog's DialogWindowProvider; if the parent is not
        // one, window is null and nothing is changed.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        // The scrim is drawn by the layers, so the window's own dimming is turned off.
        SideEffect {
            window?.setDimAmount(0f)
        }

        DialogStackLayers(
            state = transitionState,
            scrimAlpha = scrimAlpha,
            contentKey = contentKey,
            onDismissRequest = {
                transitionState.targetState?.takeIf { dismissable(it) }?.let { onDismissRequest(it) }
            },
            content = content,
        )
    }
}

/**
 * Draws a tap-to-dismiss scrim under an AnimatedContent that switches between dialog layers as the
 * transition state's target changes.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun <T> DialogStackLayers(
    state: MutableTransitionState<T?>,
    scrimAlpha: Float,
    contentKey: (T) -> Any?,
    onDismissRequest: () -> Unit,
    content: @Composable (T) -> Unit,
) {
    // pointerInput is keyed on Unit and never restarts, so the tap handler reads the callback
    // through this updated state to call the latest one.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = scrimAlpha))
                .pointerInput(Unit) {
                    detectTapGestures(onTap = { currentOnDismissRequest() })
                },
        )

        val transition = updateTransition(state, label = "dialogStackContent")
        // When the key of the target changes, the new layer fades in while scaling up from 92%
        // over 180ms, as the old one fades out over 120ms. If a new value has the same key, no
        // transition plays and the layer just recomposes with it.
        transition.AnimatedContent(
            transitionSpec = {
                (fadeIn(animationSpec = tween(180)) + scaleIn(animationSpec = tween(180), initialScale = 0.92f))
                    .togetherWith(fadeOut(animationSpec = tween(120)))
            },
            contentKey = { it?.let(contentKey) },
        ) { layer ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .imePadding(),
                contentAlignment = Alignment.Center,
            ) {
                // During a close the target is null, so an empty box is shown while the previous
                // layer fades out.
                if (layer != null) {
                    content(layer)
                }
            }
        }
    }
}

/**
 * Shows a clickable row with a label and an icon at the start or end, chosen by iconPosition; a
 * tap passes the item to onClick.
 */
@Composable
fun IconTextItem(dialogItem: DialogItem.IconTextItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button) { dialogItem.onClick(dialogItem.item) }
            .padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (dialogItem.iconPosition == DialogItem.IconPosition.START) {
            DialogIcon(dialogItem)
        }

        Text(
            text = dialogItem.label,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.body,
        )

        if (dialogItem.iconPosition == DialogItem.IconPosition.END) {
            DialogIcon(dialogItem)
        }
    }
}

@Composable
private fun DialogIcon(item: DialogItem.IconTextItem) {
    Icon(
        painter = painterResource(item.icon),
        contentDescription = null,
        modifier = Modifier
            .padding(end = 16.dp)
            .size(24.dp),
        tint = AppTheme.colors.accent,
    )
}

@Composable
fun TextItem(dialogItem: DialogItem.TextItem) {
    Text(
        text = dialogItem.label,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { dialogItem.onClick(dialogItem.item) }
            .padding(start = 20.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
        style = AppTheme.typography.body,
    )
}

@Composable
fun TwoRowsTextItem(dialogItem: DialogItem.TwoRowTextItem) {
    Column(
        modifier = Modifier.clickable { dialogItem.onClick(dialogItem.item) },
    ) {
        Text(
            text = dialogItem.label.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 6.dp),
            style = AppTheme.typography.body,
        )

        Text(
            text = dialogItem.secondRow,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 0.dp, end = 12.dp, bottom = 12.dp),
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.caption,
        )
    }
}
