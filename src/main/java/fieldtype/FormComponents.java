/*
 * Builds form widgets as composable functions, and every one follows the same steps. It opens a
 * restart group, folds the caller's change bits and default bits into a dirty word, and skips its
 * body when nothing changed and the composer allows skipping. Otherwise it resolves the defaulted
 * arguments and makes the Material3 and layout calls. It then registers its private restart helper
 * with the returned scope, so Compose can call the widget again with the same arguments and
 * default mask. The only state the file keeps is the dropdown's remembered expanded flag, which
 * the field, trailing icon, dismiss handler and menu items read and write through small accessors.
 */
package fieldtype;

import B.KeyboardOptions;

import D0.KeyboardType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import H.TabKt;
import H.TabRowKt;
import H.TextKt;

import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.CheckboxKt;
import androidx.compose.material3.ExposedDropdownMenuBoxScope;
import androidx.compose.material3.ExposedDropdownMenuDefaults;
import androidx.compose.material3.ExposedDropdownMenu_androidKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.OutlinedTextFieldKt;

import K.SkippableUpdater;
import K.SnapshotStateKt;
import K.Updater;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import s.ClickableKt;
import v.SizeKt;

import java.util.List;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.ui.node.ComposeUiNode;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;

// Form widgets: text fields, checkbox rows, dropdowns, tabs and buttons.
// In every composable the "dirty" flags record, a few bits per argument, whether that argument changed.
public abstract class FormComponents {

    /**
     * Text field whose label is always composed and whose supporting line appears only when
     * supportingText is non-null; inputType picks the keyboard type through keyboardTypeFor.
     * Defaults bits run from 1 for value up to 0x80 for enabled. When a bit is set, the matching
     * argument is ignored and replaced by Modifier.Companion, false, null, InputType.TEXT or true.
     * A non-null value, onValueChange and label are required even when their default bits are set,
     * because the null checks run first.
     */
    public static final void textField(String value, Function1 onValueChange, String label, Modifier modifier,
                                       boolean isError, String supportingText, InputType inputType, boolean enabled, Composer composer, int changed,
                                       int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(onValueChange, "onValueChange");
        Intrinsics.checkNotNullParameter(label, "label");
        // Every composer call in the body must sit between this startRestartGroup and the
        // endRestartGroup further down. A return or exception in between would leave the group
        // unbalanced.
        Composer restartComposer = composer.startRestartGroup(1267049676);
        // Each argument has a three-bit slot in the dirty word, and a defaulted argument gets both
        // of its upper bits, so it counts as unchanged. For example, with defaults bit 1 set,
        // value's slot becomes 6. When the caller already put bits in the slot (changed & 6
        // non-zero), they are trusted as given. Otherwise the composer compares value with the
        // last call, adding 4 if it changed and 2 if not.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(value) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changedInstance(onValueChange) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changed(label) ? 256 : 128;
        }
        // The default bit is kept in its own local because it is tested twice: once here for the
        // dirty word, and again inside the body where the actual Modifier.Companion substitution
        // happens.
        int modifierDefault = defaults & 8;
        Modifier fieldModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.changed(modifier) ? 2048 : 1024;
        }
        int isErrorDefault = defaults & 0x10;
        boolean showError = isError;
        if (isErrorDefault != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            dirty |= restartComposer.changed(isError) ? 16384 : 8192;
        }
        int supportingDefault = defaults & 0x20;
        String supporting = supportingText;
        if (supportingDefault != 0) {
            dirty |= 0x30000;
        } else if ((0x30000 & changed) == 0) {
            dirty |= restartComposer.changed(supportingText) ? 131072 : 65536;
        }
        int inputTypeDefault = defaults & 0x40;
        InputType fieldInputType = inputType;
        if (inputTypeDefault != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x180000) == 0) {
            dirty |= restartComposer.changed(inputType) ? 1048576 : 524288;
        }
        int enabledDefault = defaults & 0x80;
        boolean fieldEnabled = enabled;
        if (enabledDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= restartComposer.changed(enabled) ? 8388608 : 4194304;
        }
        // The mask tests bit 0 and the low "same" bit of each of the eight slots. Only when bit 0
        // is clear and every slot reports same or defaulted does the value equal 0x492492. A
        // single changed argument, such as value giving 4 instead of 2 in its slot, makes the test
        // fail, and the body runs again.
        if ((dirty & 0x492493) == 4793490 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            // Defaults are resolved only on the path that composes, because the skip path needs
            // none of these values. The resolved values are also what the restart lambda captures
            // below.
            if (modifierDefault != 0) {
                fieldModifier = Modifier.Companion;
            }
            if (isErrorDefault != 0) {
                showError = false;
            }
            if (supportingDefault != 0) {
                supporting = null;
            }
            if (inputTypeDefault != 0) {
                fieldInputType = InputType.TEXT;
            }
            if (enabledDefault != 0) {
                fieldEnabled = true;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1267049676, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappTextField (PappFormComponents.kt:58)");
            }
            // A null supportingContent is passed straight to OutlinedTextField, so no supporting
            // slot is built when supportingText is null or defaulted.
            Function2 supportingContent;
            if (supporting != null) {
                // The copy is needed because Java lambdas and anonymous classes can only capture
                // effectively final locals, and supporting is reassigned above.
                String supportingLine = supporting;
                supportingContent = ComposableLambdaKt.composableLambda(restartComposer, 36676590, true, new Function2() {
                    public final void invoke(Composer textComposer, int textChanged) {
                        // The inner composable lambda skips only when its own flags have bit 0
                        // clear and bit 1 set, and the composer reports skipping. Otherwise it
                        // passes supportingLine to TextKt.b, bracketed by the trace calls.
                        if ((textChanged & 3) == 2 && textComposer.getSkipping()) {
                            textComposer.skipToGroupEnd();
                        } else {
                            if (ComposerKt.isTraceInProgress()) {
                                ComposerKt.traceEventStart(36676590, textChanged, -1,
                                        "com.mellelor.core_compose.dialog.form.PappTextField.<anonymous>.<anonymous> (PappFormComponents.kt:66)");
                            }
                            TextKt.b(supportingLine, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                    null, textComposer, 0, 0, 131070);
                            if (ComposerKt.isTraceInProgress()) {
                                ComposerKt.traceEventEnd();
                            }
                        }
                    }

                    // Bridge from the generic Function2 signature: it unboxes the int flags, calls
                    // the typed invoke above and returns Unit so the Kotlin caller gets a value.
                    @Override
                    public Object invoke(Object first, Object second) {
                        invoke((Composer) first, ((Number) second).intValue());
                        return Unit.INSTANCE;
                    }
                });
            } else {
                supportingContent = null;
            }
            // Only the keyboard type is computed here; the other KeyboardOptions.create arguments
            // are fixed literals. A null inputType that is not defaulted reaches the switch in
            // keyboardTypeFor and throws NullPointerException.
            androidx.compose.foundation.text.KeyboardOptions keyboardOptions = KeyboardOptions.create(0, false, keyboardTypeFor(fieldInputType), 0, null, 27, null);
            // Unlike the supporting line, the label lambda is built on every composing pass,
            // because label is a required non-null argument.
            Function2 labelContent = ComposableLambdaKt.composableLambda(restartComposer, -224570138, true, new Function2() {
                public final void invoke(Composer textComposer, int textChanged) {
                    if ((textChanged & 3) == 2 && textComposer.getSkipping()) {
                        textComposer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-224570138, textChanged, -1,
                                    "com.mellelor.core_compose.dialog.form.PappTextField.<anonymous> (PappFormComponents.kt:64)");
                        }
                        TextKt.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                                textComposer, 0, 0, 131070);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object first, Object second) {
                    invoke((Composer) first, ((Number) second).intValue());
                    return Unit.INSTANCE;
                }
            });
            // Re-packs this widget's dirty bits into the positions OutlinedTextField expects for
            // its own arguments. Value and onValueChange keep their slots. Modifier's slot moves
            // down three bits and enabled's down twelve. isError's slot, shifted down three, lands
            // in the second flag word, so the callee can also skip on unchanged inputs.
            int shifted = dirty >> 3;
            OutlinedTextFieldKt.OutlinedTextField(value, onValueChange, fieldModifier, fieldEnabled, false, null,
                    labelContent, null, null, null, null, null, supportingContent, showError, null, keyboardOptions, null,
                    true, 0, 0, null, null, null, restartComposer,
                    dirty & 0xe | 0x180000 | dirty & 0x70 | shifted & 0x380 | dirty >> 12 & 0x1c00,
                    shifted & 0x1c00 | 0xc00000, 0, 8212400);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // endRestartGroup closes the group and may return a scope. Only then is a restart lambda
        // registered so Compose can re-run this widget by itself.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            // These are final copies of the resolved values, needed because the originals are
            // reassigned. Even so, the restart helper passes the original defaults mask, so any
            // argument with a default bit set is replaced again on restart.
            Modifier finalModifier = fieldModifier;
            boolean finalError = showError;
            String finalSupporting = supporting;
            InputType finalInputType = fieldInputType;
            boolean finalEnabled = fieldEnabled;
            scope.updateScope((nextComposer, force) -> restartTextField(value, onValueChange, label, finalModifier,
                    finalError, finalSupporting, finalInputType, finalEnabled, changed, defaults, (Composer) nextComposer,
                    (Integer) force));
        }
    }

    /**
     * Reads the state and unboxes it to boolean. Every write in this file stores a Boolean, so the
     * unboxing never meets null here.
     */
    private static final boolean isExpanded(MutableState expandedState) {
        return (Boolean) expandedState.getValue();
    }

    private static final void setExpanded(MutableState expandedState, boolean expanded) {
        expandedState.setValue(expanded);
    }

    /**
     * Maps each InputType constant to one KeyboardType.Companion value, which textField feeds into
     * KeyboardOptions.create. A new InputType constant that is not listed falls through to the
     * exception below rather than a fallback keyboard.
     */
    private static final int keyboardTypeFor(InputType inputType) {
        int keyboardType;
        switch (inputType) {
            case TEXT:
                keyboardType = KeyboardType.Companion.h();
                break;
            case PHONE:
                keyboardType = KeyboardType.Companion.g();
                break;
            case EMAIL:
                keyboardType = KeyboardType.Companion.c();
                break;
            case NUMBER:
                keyboardType = KeyboardType.Companion.d();
                break;
            // The default branch throws NoWhenBranchMatchedException for any constant not covered
            // above.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return keyboardType;
    }

    /**
     * A Checkbox followed by a TextKt.b call for the label, placed in a Row with start arrangement
     * and vertically centred children. The defaults bits are 1, 2, 4 and 8 in argument order, but
     * only modifier receives a substitute (Modifier.Companion) when its bit is set.
     */
    public static final void checkboxRow(boolean checked, Function1 onCheckedChange, String label, Modifier modifier,
                                         Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(onCheckedChange, "onCheckedChange");
        Intrinsics.checkNotNullParameter(label, "label");
        Composer restartComposer = composer.startRestartGroup(-85138914);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(checked) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changedInstance(onCheckedChange) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changed(label) ? 256 : 128;
        }
        int modifierDefault = defaults & 8;
        Modifier rowModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.changed(modifier) ? 2048 : 1024;
        }
        // Worked example: when all four arguments compare equal, dirty holds 2 | 16 | 128 | 1024 =
        // 1170, and masking with 0x493 keeps 1170 while bit 0 is clear, so a skipping composer
        // jumps to the group end. If label changed, its slot holds 256 instead of 128, the masked
        // value becomes 1298, and the row is emitted again.
        if ((dirty & 0x493) == 1170 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                rowModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-85138914, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappCheckboxRow (PappFormComponents.kt:157)");
            }
            // The Row is expanded in place: it gets a row measure policy, a layout node and a
            // materialized modifier, and the two children are composed directly into that node.
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            // Three replaceable groups and one node are opened from here on. They are closed in
            // reverse order after the children, and adding or removing any start call requires the
            // matching end call.
            restartComposer.startReplaceableGroup(693286680);
            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment,
                    restartComposer, 48);
            restartComposer.startReplaceableGroup(-1323940314);
            // The composite key hash and the current composition locals are read before the node
            // is opened, so the updater calls below can pass them to the node.
            int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(restartComposer, 0);
            CompositionLocalMap localMap = restartComposer.getCurrentCompositionLocalMap();
            ComposeUiNode.Companion nodeCompanion = ComposeUiNode.Companion;
            Function0 nodeFactory = nodeCompanion.getConstructor();
            Function3 materializer = LayoutKt.materializerOf(rowModifier);
            // The composer's applier is checked before any node is created, and invalidApplier is
            // called if it is not an Applier.
            if (!(restartComposer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            // createNode builds a new layout node only while inserting; on later passes useNode
            // picks up the node created earlier, so the row is not rebuilt on each recomposition.
            restartComposer.startReusableNode();
            if (restartComposer.getInserting()) {
                restartComposer.createNode(nodeFactory);
            } else {
                restartComposer.useNode();
            }
            // The measure policy and the resolved composition locals are handed to Updater.b
            // together with their ComposeUiNode setters.
            Composer updater = Updater.a(restartComposer);
            Updater.b(updater, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.b(updater, localMap, nodeCompanion.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = nodeCompanion.getSetCompositeKeyHash();
            // The hash is written to the node only on insertion or when it differs from the
            // remembered value, so an unchanged hash causes no node update on recomposition.
            if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                updater.updateRememberedValue(compositeKeyHash);
                updater.apply(compositeKeyHash, setCompositeKeyHash);
            }
            // The materializer built from rowModifier is invoked here, once the node exists and
            // its policy and locals are set.
            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.startReplaceableGroup(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // dirty & 0x7e forwards the slots of checked and onCheckedChange unchanged, because
            // they are the Checkbox's first two arguments too. The rest of the Checkbox's
            // arguments are left at their defaults by the trailing mask.
            CheckboxKt.Checkbox(checked, onCheckedChange, null, false, null, null, restartComposer, dirty & 0x7e, 60);
            // Shifting right by six moves label's slot from bits 7-9 to bits 1-3, the
            // first-argument slot of TextKt.b.
            TextKt.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    restartComposer, dirty >> 6 & 0xe, 0, 131070);
            // This closes, in reverse, the content group, the node, the layout group and the Row
            // group opened above.
            restartComposer.endReplaceableGroup();
            restartComposer.endNode();
            restartComposer.endReplaceableGroup();
            restartComposer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = rowModifier;
            // The restart lambda replays checked, onCheckedChange, label and the resolved
            // modifier. The original changed and defaults words go through restartCheckboxRow.
            scope.updateScope((nextComposer, force) -> restartCheckboxRow(checked, onCheckedChange, label, finalModifier,
                    changed, defaults, (Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Dropdown made of an ExposedDropdownMenuBox whose anchor is an OutlinedTextField showing the
     * selected option's text, with a menu listing every option. A menu click calls onSelected with
     * that option's zero-based position and then collapses the menu. Modifier and label are the
     * only arguments given substitutes (Modifier.Companion, null) when their default bits 8 and
     * 0x10 are set.
     */
    public static final void dropdownField(List<String> options, int selectedIndex, Function1 onSelected,
                                           Modifier modifier, String label, Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(onSelected, "onSelected");
        Composer restartComposer = composer.startRestartGroup(-2135941725);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            // options and onSelected are compared with changedInstance, that is by reference. A
            // new list object with the same contents still counts as changed and stops skipping.
            dirty = (restartComposer.changedInstance(options) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changed(selectedIndex) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changedInstance(onSelected) ? 256 : 128;
        }
        int modifierDefault = defaults & 8;
        Modifier fieldModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.changed(modifier) ? 2048 : 1024;
        }
        int labelDefault = defaults & 0x10;
        String fieldLabel = label;
        if (labelDefault != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0x6000) == 0) {
            dirty |= restartComposer.changed(label) ? 16384 : 8192;
        }
        // Skipping needs bit 0 clear and all five slots reporting same or defaulted: 2 + 16 + 128
        // + 1024 + 8192 = 9362.
        if ((dirty & 0x2493) == 9362 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                fieldModifier = Modifier.Companion;
            }
            if (labelDefault != 0) {
                fieldLabel = null;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2135941725, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappDropdownField (PappFormComponents.kt:124)");
            }
            // The expanded flag is created once, starting at FALSE, and then found again in the
            // slot table on every recomposition. Collapsing or expanding therefore survives
            // recomposition of this dropdown.
            restartComposer.startReplaceableGroup(895077002);
            Object rememberedState = restartComposer.rememberedValue();
            Composer.Companion composerCompanion = Composer.Companion;
            if (rememberedState == composerCompanion.getEmpty()) {
                rememberedState = SnapshotStateKt.mutableStateOf$default(Boolean.FALSE, null, 2, null);
                restartComposer.updateRememberedValue(rememberedState);
            }
            MutableState expandedState = (MutableState) rememberedState;
            restartComposer.endReplaceableGroup();
            // The value is read here, in the composing body, and passed to ExposedDropdownMenuBox
            // as its expanded argument.
            boolean expanded = isExpanded(expandedState);
            restartComposer.startReplaceableGroup(895080793);
            // The expansion callback is remembered without keys. This works because it captures
            // only expandedState, which is the same object for the lifetime of this dropdown.
            Object rememberedCallback = restartComposer.rememberedValue();
            if (rememberedCallback == composerCompanion.getEmpty()) {
                rememberedCallback = (Function1) newValue -> expandedChanged(expandedState, (Boolean) newValue);
                restartComposer.updateRememberedValue(rememberedCallback);
            }
            Function1 onExpandedChange = (Function1) rememberedCallback;
            restartComposer.endReplaceableGroup();
            String shownLabel = fieldLabel;
            // ExposedDropdownMenuBox receives the expanded flag, the remembered callback, the
            // resolved modifier and the content lambda. The content lambda lays out the anchor
            // field and the menu. In the outer flag word, dirty >> 3 & 0x380 moves modifier's slot
            // (bits 10-12) into the third-argument slot (bits 7-9).
            ExposedDropdownMenu_androidKt.ExposedDropdownMenuBox(expanded, onExpandedChange, fieldModifier, (Function3) ComposableLambdaKt.composableLambda(
                    restartComposer, -277891783, true, new Function3() {
                        // Edits from the anchor field are accepted and discarded, so the text the
                        // field shows always comes from options and selectedIndex.
                        private static final Unit ignoreTextInput(String text) {
                            Intrinsics.checkNotNullParameter(text, "it");
                            return Unit.INSTANCE;
                        }

                        // The menu's dismiss handler only collapses the menu; it does not call
                        // onSelected.
                        private static final Unit closeMenu(MutableState state) {
                            writeExpanded(state, false);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(ExposedDropdownMenuBoxScope menuBoxScope, Composer boxComposer,
                                                 int boxChanged) {
                            int boxDirty = boxChanged;
                            Intrinsics.checkNotNullParameter(menuBoxScope, "$this$ExposedDropdownMenuBox");
                            // If the caller gave no bits for the scope's slot, the scope is
                            // compared, using changed or changedInstance depending on bit 8 of the
                            // flags, and 4 or 2 is recorded.
                            if ((boxDirty & 6) == 0) {
                                boxDirty |= ((boxDirty & 8) == 0 ? boxComposer.changed(menuBoxScope)
                                        : boxComposer.changedInstance(menuBoxScope)) ? 4 : 2;
                            }
                            // The content skips only when bit 0 is clear, the scope's "same" bit
                            // is set and the composer reports skipping.
                            if ((boxDirty & 0x13) == 18 && boxComposer.getSkipping()) {
                                boxComposer.skipToGroupEnd();
                            } else {
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventStart(-277891783, boxDirty, -1,
                                            "com.mellelor.core_compose.dialog.form.PappDropdownField.<anonymous> (PappFormComponents.kt:131)");
                                }
                                List list = options;
                                int index = selectedIndex;
                                // Any index outside 0 to size-1 falls back to the empty string
                                // instead of throwing. For example, with two options, both -1 and
                                // 2 fall back.
                                String selectedText = (String) (index >= 0 && index < list.size() ? list.get(index) : "");
                                String labelText = shownLabel;
                                // When no label was given, null is passed so the field gets no
                                // label slot. Otherwise a lambda hands labelText to TextKt.b.
                                Function2 labelContent = labelText != null
                                        ? ComposableLambdaKt.composableLambda(boxComposer, 1166166798, true, new Function2() {
                                            public final void invoke(Composer textComposer, int textChanged) {
                                                if ((textChanged & 3) == 2 && textComposer.getSkipping()) {
                                                    textComposer.skipToGroupEnd();
                                                } else {
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventStart(1166166798, textChanged, -1,
                                                                "com.mellelor.core_compose.dialog.form.PappDropdownField.<anonymous>.<anonymous>.<anonymous> (PappFormComponents.kt:135)");
                                                    }
                                                    TextKt.b(labelText, null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                                                            0, false, 0, 0, null, null, textComposer, 0, 0, 131070);
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventEnd();
                                                    }
                                                }
                                            }

                                            @Override
                                            public Object invoke(Object first, Object second) {
                                                invoke((Composer) first, ((Number) second).intValue());
                                                return Unit.INSTANCE;
                                            }
                                        })
                                        : null;
                                // menuAnchor is applied to a full-width modifier so the
                                // ExposedDropdownMenuBox scope can attach the menu to this field.
                                Modifier anchorModifier = menuBoxScope.menuAnchor(
                                        SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0F, 1, null));
                                // The discard callback is remembered once per position so the
                                // field receives the same callback object on each pass.
                                boxComposer.startReplaceableGroup(52987081);
                                Object rememberedInput = boxComposer.rememberedValue();
                                Composer.Companion companion = Composer.Companion;
                                if (rememberedInput == companion.getEmpty()) {
                                    rememberedInput = (Function1) text -> ignoreTextInput((String) text);
                                    boxComposer.updateRememberedValue(rememberedInput);
                                }
                                Function1 onValueChange = (Function1) rememberedInput;
                                boxComposer.endReplaceableGroup();
                                // The field receives the selected text, the discard callback, the
                                // anchor modifier, the label and a trailing icon lambda. The
                                // literal arguments and the flag words in the last four positions
                                // are read by OutlinedTextField.
                                OutlinedTextFieldKt.OutlinedTextField(selectedText, onValueChange, anchorModifier, false,
                                        true, null, labelContent, null, null,
                                        (Function2) ComposableLambdaKt.composableLambda(boxComposer, -35538064, true, new Function2() {
                                            public final void invoke(Composer iconComposer, int iconChanged) {
                                                if ((iconChanged & 3) == 2 && iconComposer.getSkipping()) {
                                                    iconComposer.skipToGroupEnd();
                                                } else {
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventStart(-35538064, iconChanged, -1,
                                                                "com.mellelor.core_compose.dialog.form.PappDropdownField.<anonymous>.<anonymous> (PappFormComponents.kt:137)");
                                                    }
                                                    // The icon reads the shared state itself through
                                                    // readExpanded rather than the outer expanded local.
                                                    ExposedDropdownMenuDefaults.INSTANCE.TrailingIcon(
                                                            readExpanded(expandedState), null, iconComposer,
                                                            ExposedDropdownMenuDefaults.$stable << 6, 2);
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventEnd();
                                                    }
                                                }
                                            }

                                            @Override
                                            public Object invoke(Object first, Object second) {
                                                invoke((Composer) first, ((Number) second).intValue());
                                                return Unit.INSTANCE;
                                            }
                                        }), null, null, null, false, null, null, null, false, 0, 0, null, null, null,
                                        boxComposer, 805330992, 0, 0, 8388008);
                                // The menu's visibility is read from the state again here, inside
                                // the box content, instead of reusing the value read in the outer
                                // body.
                                boolean menuExpanded = readExpanded(expandedState);
                                boxComposer.startReplaceableGroup(52997179);
                                MutableState dismissState = expandedState;
                                // The dismiss callback is remembered once and captures only the
                                // stable state object, like the expansion callback above.
                                Object rememberedDismiss = boxComposer.rememberedValue();
                                if (rememberedDismiss == companion.getEmpty()) {
                                    rememberedDismiss = (Function0) () -> closeMenu(dismissState);
                                    boxComposer.updateRememberedValue(rememberedDismiss);
                                }
                                Function0 onDismissRequest = (Function0) rememberedDismiss;
                                boxComposer.endReplaceableGroup();
                                // Besides the flag, the dismiss callback and the item lambda,
                                // menuBoxScope itself is passed as an argument. The last flag word
                                // shifts boxDirty's scope slot left fifteen bits so the callee can
                                // compare the scope.
                                H.ExposedDropdownMenuBoxScope.ExposedDropdownMenu(menuExpanded, onDismissRequest, null, null,
                                        (Function3) ComposableLambdaKt.composableLambda(boxComposer, -241969590, true, new Function3() {
                                            // The caller's callback runs before the menu
                                            // collapses. If onOptionSelected throws, writeExpanded
                                            // is never reached and the menu stays open.
                                            private static final Unit selectOption(Function1 onOptionSelected, int optionIndex,
                                                                                   MutableState state) {
                                                onOptionSelected.invoke(optionIndex);
                                                writeExpanded(state, false);
                                                return Unit.INSTANCE;
                                            }

                                            public final void invoke(ColumnScope menuScope, Composer menuComposer,
                                                                     int menuChanged) {
                                                Intrinsics.checkNotNullParameter(menuScope, "$this$ExposedDropdownMenu");
                                                if ((menuChanged & 0x11) == 16 && menuComposer.getSkipping()) {
                                                    menuComposer.skipToGroupEnd();
                                                } else {
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventStart(-241969590, menuChanged, -1,
                                                                "com.mellelor.core_compose.dialog.form.PappDropdownField.<anonymous>.<anonymous> (PappFormComponents.kt:140)");
                                                    }
                                                    // One DropdownMenuItem is emitted per option, in
                                                    // list order. Its index starts at 0, so the first
                                                    // option reports 0 to onSelected.
                                                    Iterable items = (Iterable) options;
                                                    Function1 onItemSelected = onSelected;
                                                    MutableState itemState = expandedState;
                                                    int itemIndex = 0;
                                                    for (Object item : items) {
                                                        int nextIndex = itemIndex + 1;
                                                        // Guards against the int counter wrapping negative:
                                                        // after Integer.MAX_VALUE items, nextIndex would
                                                        // overflow, and the next pass throws.
                                                        if (itemIndex < 0) {
                                                            CollectionsKt.throwIndexOverflow();
                                                        }
                                                        String optionText = (String) item;
                                                        Function2 itemText = ComposableLambdaKt.composableLambda(
                                                                menuComposer, -1181113772, true, new Function2() {
                                                                    public final void invoke(Composer textComposer,
                                                                                             int textChanged) {
                                                                        if ((textChanged & 3) == 2
                                                                                && textComposer.getSkipping()) {
                                                                            textComposer.skipToGroupEnd();
                                                                        } else {
                                                                            if (ComposerKt.isTraceInProgress()) {
                                                                                ComposerKt.traceEventStart(-1181113772,
                                                                                        textChanged, -1,
                                                                                        "com.mellelor.core_compose.dialog.form.PappDropdownField.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PappFormComponents.kt:142)");
                                                                            }
                                                                            TextKt.b(optionText, null, 0L, 0L, null, null,
                                                                                    null, 0L, null, null, 0L, 0, false, 0, 0,
                                                                                    null, null, textComposer, 0, 0, 131070);
                                                                            if (ComposerKt.isTraceInProgress()) {
                                                                                ComposerKt.traceEventEnd();
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public Object invoke(Object first, Object second) {
                                                                        invoke((Composer) first,
                                                                                ((Number) second).intValue());
                                                                        return Unit.INSTANCE;
                                                                    }
                                                                });
                                                        // Each item's click callback is remembered in its
                                                        // own replaceable group. All the groups share one
                                                        // key and are matched by position.
                                                        menuComposer.startReplaceableGroup(-268461012);
                                                        // The non-short-circuit | makes both changed calls
                                                        // run on every pass, so each records its value in
                                                        // the slot table. The callback is rebuilt when
                                                        // onSelected is a different object, when the index
                                                        // at this position differs, or on first composition.
                                                        boolean keyChanged = menuComposer.changed(onItemSelected)
                                                                | menuComposer.changed(itemIndex);
                                                        Object rememberedClick = menuComposer.rememberedValue();
                                                        if (keyChanged || rememberedClick == Composer.Companion.getEmpty()) {
                                                            int clickedIndex = itemIndex;
                                                            rememberedClick = (Function0) () -> selectOption(onItemSelected,
                                                                    clickedIndex, itemState);
                                                            menuComposer.updateRememberedValue(rememberedClick);
                                                        }
                                                        Function0 onClick = (Function0) rememberedClick;
                                                        menuComposer.endReplaceableGroup();
                                                        // The item text lambda and the remembered click
                                                        // callback are the only arguments given; the
                                                        // trailing mask leaves the rest at their defaults.
                                                        AndroidMenu_androidKt.DropdownMenuItem(itemText, onClick, null, null, null, false, null,
                                                                null, null, menuComposer, 6, 508);
                                                        itemIndex = nextIndex;
                                                    }
                                                    if (ComposerKt.isTraceInProgress()) {
                                                        ComposerKt.traceEventEnd();
                                                    }
                                                }
                                            }

                                            @Override
                                            public Object invoke(Object first, Object second, Object third) {
                                                invoke((ColumnScope) first, (Composer) second, ((Number) third).intValue());
                                                return Unit.INSTANCE;
                                            }
                                        }), menuBoxScope, boxComposer,
                                        ExposedDropdownMenuBoxScope.$stable << 15 | 0x6030 | 0x70000 & boxDirty << 15, 12);
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventEnd();
                                }
                            }
                        }

                        @Override
                        public Object invoke(Object first, Object second, Object third) {
                            invoke((ExposedDropdownMenuBoxScope) first, (Composer) second, ((Number) third).intValue());
                            return Unit.INSTANCE;
                        }
                    }), restartComposer, dirty >> 3 & 0x380 | 0xc30, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = fieldModifier;
            String finalLabel = fieldLabel;
            // The restart lambda passes the resolved modifier and label, while the original
            // defaults mask makes them be replaced again if their default bits were set.
            scope.updateScope((nextComposer, force) -> restartDropdownField(options, selectedIndex, onSelected,
                    finalModifier, finalLabel, changed, defaults, (Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Renders text using the typography value returned by `getBodySmall()`. Only modifier
     * (defaults bit 0x02) has a default.
     */
    public static final void infoText(String text, Modifier modifier, Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(text, "text");
        Composer restartComposer = composer.startRestartGroup(-1900318171);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(text) ? 4 : 2) | changed;
        }
        int modifierDefault = defaults & 2;
        Modifier textModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changed(modifier) ? 32 : 16;
        }
        // Skipping needs bit 0 clear and the "same" bits of text and modifier: 2 + 16 = 18.
        if ((dirty & 0x13) == 18 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                textModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1900318171, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappInfoText (PappFormComponents.kt:166)");
            }
            // dirty & 0x7e forwards the slots of text and modifier unchanged, because they are
            // also the first two arguments here. Typography is looked up from MaterialTheme on
            // every composing pass.
            TextKt.b(text, textModifier, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    MaterialTheme.INSTANCE.getTypography(restartComposer, MaterialTheme.$stable).getBodySmall(), restartComposer,
                    dirty & 0x7e, 0, 65532);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = textModifier;
            scope.updateScope((nextComposer, force) -> restartInfoText(text, finalModifier, changed, defaults,
                    (Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * OutlinedButton whose content is a lambda that passes text to TextKt.b. onClick goes straight
     * to the button. Only modifier (defaults bit 4) is given Modifier.Companion when defaulted.
     */
    public static final void outlinedButton(String text, Function0 onClick, Modifier modifier, Composer composer,
                                            int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Composer restartComposer = composer.startRestartGroup(231899544);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(text) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changedInstance(onClick) ? 32 : 16;
        }
        int modifierDefault = defaults & 4;
        Modifier buttonModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changed(modifier) ? 256 : 128;
        }
        // Skipping needs bit 0 clear and all three "same" bits: 2 + 16 + 128 = 146.
        if ((dirty & 0x93) == 146 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                buttonModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(231899544, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappOutlinedButton (PappFormComponents.kt:176)");
            }
            // The content lambda captures text directly, so a change of text re-runs this body,
            // which builds a new lambda.
            Function3 content = ComposableLambdaKt.composableLambda(restartComposer, -681984886, true, new Function3() {
                public final void invoke(RowScope buttonScope, Composer contentComposer, int contentChanged) {
                    Intrinsics.checkNotNullParameter(buttonScope, "$this$OutlinedButton");
                    // The content lambda skips only when bit 0 is clear, bit 4 is set and the
                    // composer reports skipping.
                    if ((contentChanged & 0x11) == 16 && contentComposer.getSkipping()) {
                        contentComposer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-681984886, contentChanged, -1,
                                    "com.mellelor.core_compose.dialog.form.PappOutlinedButton.<anonymous> (PappFormComponents.kt:177)");
                        }
                        TextKt.b(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                                contentComposer, 0, 0, 131070);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object first, Object second, Object third) {
                    invoke((RowScope) first, (Composer) second, ((Number) third).intValue());
                    return Unit.INSTANCE;
                }
            });
            // Shifting right by three moves onClick's slot (bits 4-6) to bits 1-3 and modifier's
            // slot (bits 7-9) to bits 4-6. These match the first two arguments of OutlinedButton.
            int shifted = dirty >> 3;
            ButtonKt.OutlinedButton(onClick, buttonModifier, false, null, null, null, null, null, null, content,
                    restartComposer, shifted & 0xe | 0x30000000 | shifted & 0x70, 508);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = buttonModifier;
            scope.updateScope((nextComposer, force) -> restartOutlinedButton(text, onClick, finalModifier, changed,
                    defaults, (Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * Box holding an OutlinedTextField that shows value and label. Edits go to a remembered
     * callback that discards them, so value changes only when the caller passes a new one. onClick
     * is never given to the field; it goes with fieldModifier into ClickableKt.e, whose result
     * becomes the Box's modifier.
     */
    public static final void readOnlyField(String value, String label, Function0 onClick, Modifier modifier,
                                           Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Composer restartComposer = composer.startRestartGroup(-6944369);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(value) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changed(label) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changedInstance(onClick) ? 256 : 128;
        }
        int modifierDefault = defaults & 8;
        Modifier fieldModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.changed(modifier) ? 2048 : 1024;
        }
        // Skipping uses the same four-slot test as checkboxRow: all of value, label, onClick and
        // modifier must report same or defaulted, with bit 0 clear.
        if ((dirty & 0x493) == 1170 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                fieldModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-6944369, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappReadOnlyField (PappFormComponents.kt:83)");
            }
            // The result of ClickableKt.e wraps fieldModifier and is used for the Box, not for the
            // inner field. The field itself is given a separate full-width modifier.
            Modifier clickableModifier = ClickableKt.e(fieldModifier, false, null, null, onClick, 7, null);
            restartComposer.startReplaceableGroup(733328855);
            // The Box uses a top-start alignment measure policy. The node setup that follows
            // mirrors the Row code in checkboxRow: create or reuse the node, set the policy,
            // locals and hash, then materialize.
            MeasurePolicy measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.Companion.getTopStart(), false,
                    restartComposer, 0);
            restartComposer.startReplaceableGroup(-1323940314);
            int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(restartComposer, 0);
            CompositionLocalMap localMap = restartComposer.getCurrentCompositionLocalMap();
            ComposeUiNode.Companion nodeCompanion = ComposeUiNode.Companion;
            Function0 nodeFactory = nodeCompanion.getConstructor();
            Function3 materializer = LayoutKt.materializerOf(clickableModifier);
            if (!(restartComposer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            restartComposer.startReusableNode();
            if (restartComposer.getInserting()) {
                restartComposer.createNode(nodeFactory);
            } else {
                restartComposer.useNode();
            }
            Composer updater = Updater.a(restartComposer);
            Updater.b(updater, measurePolicy, nodeCompanion.getSetMeasurePolicy());
            Updater.b(updater, localMap, nodeCompanion.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = nodeCompanion.getSetCompositeKeyHash();
            if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                updater.updateRememberedValue(compositeKeyHash);
                updater.apply(compositeKeyHash, setCompositeKeyHash);
            }
            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.startReplaceableGroup(2058660585);
            BoxScopeInstance boxScope = BoxScopeInstance.INSTANCE;
            // The inner field fills the Box's width through its own modifier, independent of the
            // caller's modifier.
            Modifier fillWidthModifier = SizeKt.fillMaxWidth$default(Modifier.Companion, 0.0F, 1, null);
            restartComposer.startReplaceableGroup(-811528840);
            // The discard callback is remembered once, so the field receives the same callback
            // object on every recomposition.
            Object rememberedInput = restartComposer.rememberedValue();
            if (rememberedInput == Composer.Companion.getEmpty()) {
                rememberedInput = (Function1) text -> noopStringCallback((String) text);
                restartComposer.updateRememberedValue(rememberedInput);
            }
            Function1 onValueChange = (Function1) rememberedInput;
            restartComposer.endReplaceableGroup();
            // Only value's change slot (dirty & 0xe) is forwarded from the caller. Label, onClick
            // and modifier reach the callee through captured lambdas or the enclosing Box instead.
            OutlinedTextFieldKt.OutlinedTextField(value, onValueChange, fillWidthModifier, false, false, null,
                    (Function2) ComposableLambdaKt.composableLambda(restartComposer, 148964143, true, new Function2() {
                        public final void invoke(Composer textComposer, int textChanged) {
                            if ((textChanged & 3) == 2 && textComposer.getSkipping()) {
                                textComposer.skipToGroupEnd();
                            } else {
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventStart(148964143, textChanged, -1,
                                            "com.mellelor.core_compose.dialog.form.PappReadOnlyField.<anonymous>.<anonymous> (PappFormComponents.kt:89)");
                                }
                                TextKt.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                        null, textComposer, 0, 0, 131070);
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventEnd();
                                }
                            }
                        }

                        @Override
                        public Object invoke(Object first, Object second) {
                            invoke((Composer) first, ((Number) second).intValue());
                            return Unit.INSTANCE;
                        }
                    }), null, null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, null,
                    restartComposer, dirty & 0xe | 0x180db0, 12582912, 0, 8257456);
            // These four calls close the content group, the node, the layout group and the Box
            // group, in reverse order of opening.
            restartComposer.endReplaceableGroup();
            restartComposer.endNode();
            restartComposer.endReplaceableGroup();
            restartComposer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = fieldModifier;
            scope.updateScope((nextComposer, force) -> restartReadOnlyField(value, label, onClick, finalModifier,
                    changed, defaults, (Composer) nextComposer, (Integer) force));
        }
    }

    /**
     * The tabs widget passes selectedIndex, the resolved modifier and a content lambda to
     * TabRowKt.a. The lambda calls TabKt.b once per title, with a selected flag and a remembered
     * click callback. A click calls onSelected with the tab's zero-based position; selectedIndex
     * itself is changed only by the caller.
     */
    public static final void tabs(List<String> titles, int selectedIndex, Function1 onSelected, Modifier modifier,
                                  Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.checkNotNullParameter(titles, "titles");
        Intrinsics.checkNotNullParameter(onSelected, "onSelected");
        Composer restartComposer = composer.startRestartGroup(-195033025);
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changedInstance(titles) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x30) == 0) {
            dirty |= restartComposer.changed(selectedIndex) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x180) == 0) {
            dirty |= restartComposer.changedInstance(onSelected) ? 256 : 128;
        }
        int modifierDefault = defaults & 8;
        Modifier rowModifier = modifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= restartComposer.changed(modifier) ? 2048 : 1024;
        }
        // Skipping uses the four-slot test shared with checkboxRow. Titles and onSelected are
        // compared by reference, so a new list with the same titles prevents skipping.
        if ((dirty & 0x493) == 1170 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (modifierDefault != 0) {
                rowModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-195033025, dirty, -1,
                        "com.mellelor.core_compose.dialog.form.PappTabs (PappFormComponents.kt:103)");
            }
            // The flag word moves selectedIndex's slot (bits 4-6) to the first slot and modifier's
            // slot (bits 10-12) to the second, matching the order of arguments here.
            TabRowKt.a(selectedIndex, rowModifier, 0L, 0L, null, null,
                    (Function2) ComposableLambdaKt.composableLambda(restartComposer, 757654487, true, new Function2() {
                        private static final Unit selectTab(Function1 onTabSelected, int tabIndex) {
                            onTabSelected.invoke(tabIndex);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(Composer tabComposer, int tabChanged) {
                            if ((tabChanged & 3) == 2 && tabComposer.getSkipping()) {
                                tabComposer.skipToGroupEnd();
                            } else {
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventStart(757654487, tabChanged, -1,
                                            "com.mellelor.core_compose.dialog.form.PappTabs.<anonymous> (PappFormComponents.kt:105)");
                                }
                                // The titles are walked in list order with a manual counter, which
                                // gives each TabKt.b call the position used both for its selected
                                // flag and for its click callback.
                                Iterable items = (Iterable) titles;
                                int currentIndex = selectedIndex;
                                Function1 onTabSelected = onSelected;
                                int tabIndex = 0;
                                for (Object item : items) {
                                    int nextIndex = tabIndex + 1;
                                    // Throws once the counter has wrapped negative, which only
                                    // happens after Integer.MAX_VALUE titles.
                                    if (tabIndex < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                    }
                                    String title = (String) item;
                                    // Exactly one tab in the loop is flagged selected when
                                    // selectedIndex is within range. With an index such as -1 or
                                    // titles.size(), none is.
                                    boolean selected = currentIndex == tabIndex;
                                    tabComposer.startReplaceableGroup(-614525166);
                                    // Both changed calls always run because the | does not
                                    // short-circuit. The callback is rebuilt only when onSelected
                                    // or the index at this position changes.
                                    boolean keyChanged = tabComposer.changed(onTabSelected) | tabComposer.changed(tabIndex);
                                    Object rememberedClick = tabComposer.rememberedValue();
                                    if (keyChanged || rememberedClick == Composer.Companion.getEmpty()) {
                                        int clickedIndex = tabIndex;
                                        rememberedClick = (Function0) () -> selectTab(onTabSelected, clickedIndex);
                                        tabComposer.updateRememberedValue(rememberedClick);
                                    }
                                    Function0 onClick = (Function0) rememberedClick;
                                    tabComposer.endReplaceableGroup();
                                    // The title is handed to TextKt.b through a nested lambda, and
                                    // the flag word and mask fix the remaining TabKt.b arguments.
                                    TabKt.b(selected, onClick, null, false,
                                            (Function2) ComposableLambdaKt.composableLambda(tabComposer, 1688235555, true, new Function2() {
                                                public final void invoke(Composer textComposer, int textChanged) {
                                                    if ((textChanged & 3) == 2 && textComposer.getSkipping()) {
                                                        textComposer.skipToGroupEnd();
                                                    } else {
                                                        if (ComposerKt.isTraceInProgress()) {
                                                            ComposerKt.traceEventStart(1688235555, textChanged, -1,
                                                                    "com.mellelor.core_compose.dialog.form.PappTabs.<anonymous>.<anonymous>.<anonymous> (PappFormComponents.kt:109)");
                                                        }
                                                        TextKt.b(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                                                                0, false, 0, 0, null, null, textComposer, 0, 0, 131070);
                                                        if (ComposerKt.isTraceInProgress()) {
                                                            ComposerKt.traceEventEnd();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public Object invoke(Object first, Object second) {
                                                    invoke((Composer) first, ((Number) second).intValue());
                                                    return Unit.INSTANCE;
                                                }
                                            }), null, 0L, 0L, null, tabComposer, 24576, 492);
                                    tabIndex = nextIndex;
                                }
                                if (ComposerKt.isTraceInProgress()) {
                                    ComposerKt.traceEventEnd();
                                }
                            }
                        }

                        @Override
                        public Object invoke(Object first, Object second) {
                            invoke((Composer) first, ((Number) second).intValue());
                            return Unit.INSTANCE;
                        }
                    }), restartComposer, dirty >> 3 & 0xe | 0x180000 | dirty >> 6 & 0x70, 60);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = rowModifier;
            scope.updateScope((nextComposer, force) -> restartTabs(titles, selectedIndex, onSelected, finalModifier,
                    changed, defaults, (Composer) nextComposer, (Integer) force));
        }
    }

    // The restart helpers below recompose a widget with the arguments it was last called with.
    private static final Unit restartTextField(String value, Function1 onValueChange, String label, Modifier modifier,
                                              boolean isError, String supportingText, InputType inputType, boolean enabled, int changed, int defaults,
                                              Composer composer, int force) {
        // Every restart helper re-enters its widget with the arguments captured at the last
        // composition. It sets bit 0 of the stored changed word before passing it through
        // updateChangedFlags, and it passes the original defaults mask unchanged.
        textField(value, onValueChange, label, modifier, isError, supportingText, inputType, enabled, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    private static final Unit restartCheckboxRow(boolean checked, Function1 onCheckedChange, String label,
                                                Modifier modifier, int changed, int defaults, Composer composer, int force) {
        checkboxRow(checked, onCheckedChange, label, modifier, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    private static final Unit restartDropdownField(List list, int selectedIndex, Function1 onSelected,
                                                  Modifier modifier, String label, int changed, int defaults, Composer composer, int force) {
        dropdownField(list, selectedIndex, onSelected, modifier, label, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * This is the expansion callback body for ExposedDropdownMenuBox. It stores whatever value the
     * box requests, so the box decides both opening and closing.
     */
    private static final Unit expandedChanged(MutableState expandedState, boolean expanded) {
        setExpanded(expandedState, expanded);
        return Unit.INSTANCE;
    }

    /**
     * Public accessor used by the nested dropdown lambdas. Reads go through isExpanded, so the
     * same unboxing applies.
     */
    public static final boolean readExpanded(MutableState expandedState) {
        return isExpanded(expandedState);
    }

    /**
     * Public accessor used by closeMenu and selectOption to collapse the menu, writing through
     * setExpanded.
     */
    public static final void writeExpanded(MutableState expandedState, boolean expanded) {
        setExpanded(expandedState, expanded);
    }

    private static final Unit restartInfoText(String text, Modifier modifier, int changed, int defaults,
                                             Composer composer, int force) {
        infoText(text, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    private static final Unit restartOutlinedButton(String text, Function0 onClick, Modifier modifier, int changed,
                                                   int defaults, Composer composer, int force) {
        outlinedButton(text, onClick, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }

    private static final Unit restartReadOnlyField(String value, String label, Function0 onClick, Modifier modifier,
                                                  int changed, int defaults, Composer composer, int force) {
        readOnlyField(value, label, onClick, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }

    /**
     * Discard callback for the read-only field's text input. It checks that the text is non-null
     * and ignores it.
     */
    private static final Unit noopStringCallback(String text) {
        Intrinsics.checkNotNullParameter(text, "it");
        return Unit.INSTANCE;
    }

    /**
     * Restart helper for tabs. The titles list is the same object captured at the last
     * composition, so later changes to its contents show up when the tabs are redrawn.
     */
    private static final Unit restartTabs(List list, int selectedIndex, Function1 onSelected, Modifier modifier,
                                         int changed, int defaults, Composer composer, int force) {
        tabs(list, selectedIndex, onSelected, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                defaults);
        return Unit.INSTANCE;
    }
}
