/*
 * Holds twenty-six composable lambdas as fields of one object. Each is created once through c_2
 * with a fixed integer key and the flag false. Twenty-four of them emit one piece of text through
 * E1_2.b, with a color constant or 0L and a fixed block of trailing integers. That text is given
 * either as a Greek and an English string to t or as a bare literal. lambda_22 instead calls a_2.b
 * with a value built from 16, and lambda_26 hands a vector icon and a label to r0_2.b. The icon is
 * built lazily and shared through c0_2.f, so a run of lambda_26 builds it only when it finds that
 * field null.
 */
package com.galnolio.collector

import B.E1_2
import B.r0_2
import E.D0_2
import E.m_2
import E.r_2
import M.c_2
import R0.c0_2
import T1.e_2
import T1.f_2
import W.I_2
import a0.i_2
import a0.q_2
import a0.x_2
import androidx.compose.foundation.layout.a_2
import java.util.ArrayList
import r.W_2
import s.b_2
import w0.l_2

// Composable lambda singletons of the collector screen. Each one skips its content
// when the composer reports that nothing changed.
internal object `ComposableSingletons$CollectorScreenKt` {

    /**
     * Three-argument form; the W_2 value is never read. 0x51 is 81, which covers bits 0, 4 and 6,
     * and the body is bypassed only when those bits of changed equal exactly 16 and B() returns
     * true. With changed = 16 the mask gives 16, so B() decides. With changed = 17 it gives 17, so
     * the text is emitted without asking B().
     */
    internal val lambda_1: f_2 = c_2(-50200624, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            // Only the text and X6Red are set; every other slot holds null, 0, 0L or false, and
            // 384 and 131066 are passed as the trailing integers.
            E1_2.b(
                    t("Κατάλαβα", "Understood"),
                    null, X6Red, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Two-argument form with mask 0xb, which is 11 (bits 0, 1 and 3), tested against 2. changed =
     * 2 leaves 2 and defers to B(), and changed = 6 also gives 2 because bit 2 lies outside the
     * mask. changed = 3 gives 3, so the body always runs.
     */
    internal val lambda_2: e_2 = c_2(-899845609, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            // Besides the text and X6Red, passes l_2.f in the sixth slot, and with it 196992 and
            // 131034 in place of the 384 and 131066 used by lambda_1.
            E1_2.b(
                    t("⚠ Προειδοποίηση", "⚠ Warning"),
                    null, X6Red, 0L, null, l_2.f, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 196992, 0, 131034)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same shape as lambda_1, with X6Green instead of X6Red.
     */
    internal val lambda_3: f_2 = c_2(1949946489, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Τέλεια!", "Awesome!"),
                    null, X6Green, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same arguments as lambda_2 but with X6Green; the two fields differ only in text, color and
     * key.
     */
    internal val lambda_4: e_2 = c_2(1484902144, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("🎉 Επιβράβευση Token!", "🎉 Token Reward!"),
                    null, X6Green, 0L, null, l_2.f, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 196992, 0, 131034)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Unlike the other text fields, passes 0L as the color and puts c0_2.i0(11) in the fourth slot
     * together with l_2.f; 199680 and 131030 are the trailing integers for that combination.
     */
    internal val lambda_5: f_2 = c_2(486839572, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("↑ Sync τώρα", "↑ Sync now"),
                    null, 0L, c0_2.i0(11), null, l_2.f, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 199680, 0, 131030)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Passes X6Bg and l_2.f, with the same trailing integers as lambda_2.
     */
    internal val lambda_6: f_2 = c_2(1507220362, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("ΣΥΝΔΕΣΗ", "CONNECT"),
                    null, X6Bg, 0L, null, l_2.f, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 196992, 0, 131034)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same shape as lambda_1, colored X6TextSec.
     */
    internal val lambda_7: f_2 = c_2(2057000136, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("ΑΠΟΣΥΝΔΕΣΗ", "DISCONNECT"),
                    null, X6TextSec, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Bare text: color is 0L and the trailing integers are 0 and 131070, so only the string and
     * the composer are supplied.
     */
    internal val lambda_8: e_2 = c_2(824872793, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Βάθος (cm)", "Depth (cm)"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * The literal "30" goes straight to E1_2.b without t, as in lambda_11 and lambda_13; these
     * three pass 6 instead of 0 as the first trailing integer.
     */
    internal val lambda_9: e_2 = c_2(1761588378, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    "30",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Label in the same bare style as lambda_8.
     */
    internal val lambda_10: e_2 = c_2(-244252798, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Ύψος αισθ. (cm)", "Sensor ht (cm)"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Literal "15" without t, as in lambda_9.
     */
    internal val lambda_11: e_2 = c_2(-2003707773, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    "15",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Label in the bare style of lambda_8.
     */
    internal val lambda_12: e_2 = c_2(-674599071, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Απόσταση (cm)", "Spacing (cm)"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Literal "5" without t, as in lambda_9.
     */
    internal val lambda_13: e_2 = c_2(1860913250, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    "5",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Label in the bare style of lambda_8.
     */
    internal val lambda_14: e_2 = c_2(-404988290, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Υλικό στόχου", "Target material"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same bare style; its English text starts with e.g., like lambda_17.
     */
    internal val lambda_15: e_2 = c_2(680369535, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("π.χ. ορείχαλκος, σίδερο", "e.g. brass, iron, gold"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same bare style, carrying the longest pair of strings in the object.
     */
    internal val lambda_16: e_2 = c_2(149175911, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Σημειώσεις (έδαφος, υγρασία, καιρός)", "Notes (soil, moisture, weather)"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same bare style as lambda_15.
     */
    internal val lambda_17: e_2 = c_2(-499007192, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("π.χ. στεγνό χώμα, ηλιόλουστο", "e.g. dry soil, sunny"),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same shape as lambda_1 with X6TextSec, matching lambda_7.
     */
    internal val lambda_18: f_2 = c_2(-1856080271, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("📷 Νέα λήψη", "📷 New capture"),
                    null, X6TextSec, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same shape as lambda_1 with X6Red.
     */
    internal val lambda_19: f_2 = c_2(318777114, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("✗ Διαγραφή", "✗ Clear"),
                    null, X6Red, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Both strings given to t are identical, and X6Teal is the color.
     */
    internal val lambda_20: f_2 = c_2(466593925, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    t("📷 Capture Shape", "📷 Capture Shape"),
                    null, X6Teal, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Literal "✗" without t. Its 390 exceeds the 384 of lambda_1 by 6, the same gap as between the
     * numeric literals' 6 and the label fields' 0.
     */
    internal val lambda_21: f_2 = c_2(2040458441, { it: W_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            E1_2.b(
                    "✗",
                    null, X6TextSec, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 390, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Its parameter is a b_2 rather than the W_2 of the other three-argument fields, yet the same
     * 0x51 mask and 16 are tested.
     */
    internal val lambda_22: f_2 = c_2(806626142, { it: b_2, composer: m_2, changed: Int ->
        if (changed and 0x51 != 16 || !(composer as r_2).B()) {
            // The only call in the body: a_2.b receives
            // androidx.compose.foundation.layout.b_2.c(16) and the composer, and no text.
            a_2.b(
                    androidx.compose.foundation.layout.b_2.c(16),
                    composer)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Two-argument field with the arguments of lambda_1 except the color: X6TextTer, 384 and
     * 131066.
     */
    internal val lambda_23: e_2 = c_2(432184408, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Τύπος συσκευής", "Device type"),
                    null, X6TextTer, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same as lambda_23 apart from text and key.
     */
    internal val lambda_24: e_2 = c_2(-1334468263, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("BT Συσκευή", "BT Device"),
                    null, X6TextTer, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * Same as lambda_23 apart from text and key.
     */
    internal val lambda_25: e_2 = c_2(-630230331, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            E1_2.b(
                    t("Καμία συζευγμένη συσκευή", "No paired devices"),
                    null, X6TextTer, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066)
        } else {
            (composer as r_2).P()
        }
    }, false)

    /**
     * c0_2.f is read, and built if null, only on the branch that emits content; a bypassed run
     * neither reads nor builds it.
     */
    internal val lambda_26: e_2 = c_2(1240857350, { composer: m_2, changed: Int ->
        if (changed and 0xb != 2 || !(composer as r_2).B()) {
            // Refresh icon, built on first use and cached in c0_2.f
            var refresh =
                    c0_2.f
                            ?: let {
                                // a0.d_2 receives the name Filled.Refresh; the result of
                                // builder.b() below is what gets cached.
                                val builder = a0.d_2("Filled.Refresh")
                                val defaultFillType = x_2.a
                                // I_2 wraps W.r_2.b and is handed to a0.d_2.a as the fill
                                // argument, alongside the path list.
                                val fill = I_2(W.r_2.b)
                                // D0_2(2) collects path entries in its list b, and each call
                                // inside apply appends in turn. The order of these calls is
                                // therefore the order of the final path list, and reordering them
                                // changes the icon.
                                val pathBuilder =
                                        D0_2(2)
                                                .apply {
                                                    // The first entry uses 17.65 and 6.35. The i_2 entry
                                                    // that follows is added directly into b, so it lands
                                                    // between this call and the next f call.
                                                    p(17.65f, 6.35f)
                                                    (b as ArrayList<Any>).add(i_2(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f))
                                                    f(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
                                                    s(3.57f, 8.0f, 7.99f, 8.0f)
                                                    f(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
                                                    // m takes a single value here (-2.08) and again
                                                    // below (7.0).
                                                    m(-2.08f)
                                                    f(
                                                            -0.82f,
                                                            2.33f,
                                                            -3.04f,
                                                            4.0f,
                                                            -5.65f,
                                                            4.0f)
                                                    f(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
                                                    s(2.69f, -6.0f, 6.0f, -6.0f)
                                                    f(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
                                                    // n takes two values, 13.0 and 11.0, between the f
                                                    // calls and m(7.0).
                                                    n(
                                                            13.0f,
                                                            11.0f)
                                                    // After m(7.0), a q_2(4.0) entry is appended
                                                    // straight to b, like the i_2 entry above, rather
                                                    // than through a builder method.
                                                    m(7.0f)
                                                    (b as ArrayList<Any>).add(q_2(4.0f))
                                                    o(-2.35f, 2.35f)
                                                    // c() is the last entry; a0.d_2.a reads b only after
                                                    // apply has returned.
                                                    c()
                                                }
                                // The list is cast to ArrayList<Any> so it can be passed with the
                                // fill; the entries reach builder before builder.b() is called.
                                a0.d_2.a(builder, pathBuilder.b as ArrayList<Any>, fill)
                                // also stores the built icon in c0_2.f and still yields it, so
                                // refresh holds the same object that later runs will find cached.
                                builder.b().also { c0_2.f = it }
                            }
            // Passes the icon, the Greek and English label through t, null and X6Teal to r0_2.b,
            // with 3072 and 4 as trailing integers.
            r0_2.b(
                    refresh,
                    t("Ανανέωση", "Refresh"),
                    null,
                    X6Teal,
                    composer,
                    3072,
                    4)
        } else {
            (composer as r_2).P()
        }
    }, false)

}
