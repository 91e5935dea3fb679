/*
 * Represents a key as a long code; equality, hashing and text form depend only on that code. The
 * static block calls a_2.a for single codes and CodeHelpers.keys for groups of five codes. Only
 * ten a_2.a results are stored, as the named constants.
 */
package ui.input.key;

import androidx.compose.ui.input.key.a_2;

import app.common.CodeHelpers;

public final class Key {
    /**
     * $stable is assigned 0 in the static block below.
     */
    public static final int $stable;
    public static final long Back;
    public static final long DirectionUp;
    public static final long DirectionDown;
    public static final long DirectionLeft;
    public static final long DirectionRight;
    public static final long DirectionCenter;
    public static final long Tab;
    public static final long Enter;
    public static final long Escape;
    public static final long PageUp;
    public static final long PageDown;
    public static final long NumPadEnter;
    /**
     * The only state an instance holds.
     */
    public final long keyCode;

    // Keys built from Android native key codes; only some of them are kept as constants.
    static {
        $stable = 0;
        // Results of calls that are not assigned to a field are discarded. The named constants
        // keep just the codes they were built from, such as 4 for Back.
        a_2.a(0);
        a_2.a(1);
        a_2.a(2);
        a_2.a(3);
        Back = a_2.a(4);
        // Each of these calls passes exactly five codes, and its return value is not kept.
        CodeHelpers.keys(259, 260, 261, 262, 263);
        CodeHelpers.keys(280, 281, 282, 283, 5);
        a_2.a(6);
        DirectionUp = a_2.a(19);
        DirectionDown = a_2.a(20);
        DirectionLeft = a_2.a(21);
        DirectionRight = a_2.a(22);
        DirectionCenter = a_2.a(23);
        CodeHelpers.keys(268, 269, 270, 271, 24);
        CodeHelpers.keys(25, 26, 27, 28, 7);
        CodeHelpers.keys(8, 9, 10, 11, 12);
        CodeHelpers.keys(13, 14, 15, 16, 81);
        CodeHelpers.keys(69, 17, 70, 18, 29);
        CodeHelpers.keys(30, 31, 32, 33, 34);
        CodeHelpers.keys(35, 36, 37, 38, 39);
        CodeHelpers.keys(40, 41, 42, 43, 44);
        CodeHelpers.keys(45, 46, 47, 48, 49);
        CodeHelpers.keys(50, 51, 52, 53, 54);
        CodeHelpers.keys(55, 56, 57, 58, 59);
        a_2.a(60);
        Tab = a_2.a(61);
        a_2.a(62);
        a_2.a(63);
        a_2.a(64);
        a_2.a(65);
        Enter = a_2.a(66);
        a_2.a(67);
        a_2.a(112);
        Escape = a_2.a(111);
        CodeHelpers.keys(113, 114, 115, 116, 117);
        CodeHelpers.keys(118, 119, 120, 121, 122);
        CodeHelpers.keys(123, 124, 277, 278, 279);
        CodeHelpers.keys(68, 71, 72, 76, 73);
        CodeHelpers.keys(74, 75, 77, 78, 79);
        a_2.a(80);
        a_2.a(82);
        a_2.a(83);
        a_2.a(84);
        PageUp = a_2.a(92);
        PageDown = a_2.a(93);
        CodeHelpers.keys(94, 95, 96, 97, 98);
        CodeHelpers.keys(99, 100, 101, 102, 103);
        CodeHelpers.keys(104, 105, 106, 107, 108);
        CodeHelpers.keys(109, 110, 188, 189, 190);
        CodeHelpers.keys(191, 192, 193, 194, 195);
        CodeHelpers.keys(196, 197, 198, 199, 200);
        CodeHelpers.keys(201, 202, 203, 125, 131);
        CodeHelpers.keys(132, 133, 134, 135, 136);
        CodeHelpers.keys(137, 138, 139, 140, 141);
        CodeHelpers.keys(142, 143, 144, 145, 146);
        CodeHelpers.keys(147, 148, 149, 150, 151);
        CodeHelpers.keys(152, 153, 154, 155, 156);
        a_2.a(157);
        a_2.a(158);
        a_2.a(159);
        NumPadEnter = a_2.a(160);
        CodeHelpers.keys(161, 162, 163, 126, 127);
        CodeHelpers.keys(85, 86, 130, 87, 88);
        CodeHelpers.keys(89, 90, 128, 222, 129);
        CodeHelpers.keys(226, 272, 273, 274, 275);
        CodeHelpers.keys(91, 164, 165, 166, 167);
        CodeHelpers.keys(168, 169, 170, 171, 172);
        CodeHelpers.keys(173, 174, 175, 176, 177);
        CodeHelpers.keys(178, 179, 180, 181, 182);
        CodeHelpers.keys(183, 184, 185, 186, 187);
        CodeHelpers.keys(204, 205, 206, 207, 208);
        CodeHelpers.keys(209, 210, 211, 212, 213);
        CodeHelpers.keys(214, 215, 216, 217, 218);
        CodeHelpers.keys(219, 220, 221, 223, 224);
        CodeHelpers.keys(276, 225, 229, 230, 231);
        CodeHelpers.keys(232, 233, 234, 235, 236);
        CodeHelpers.keys(237, 238, 239, 240, 241);
        CodeHelpers.keys(242, 243, 244, 245, 246);
        CodeHelpers.keys(247, 248, 249, 250, 251);
        CodeHelpers.keys(252, 253, 254, 255, 256);
        CodeHelpers.keys(257, 258, 264, 265, 266);
        CodeHelpers.keys(267, 284, 285, 286, 287);
        a_2.a(288);
    }

    /**
     * Any long is accepted; the code is not checked against a range.
     */
    public Key(long keyCode) { this.keyCode = keyCode; }

    /**
     * Compares two raw codes with the same == test that equals applies to two Key objects.
     */
    public static boolean codesEqual(long first, long second) {
        return first == second;
    }

    @Override
    public boolean equals(Object other) {
        // Compares codes, not identity: new Key(5) equals another new Key(5).
        return other instanceof Key && this.keyCode == ((Key)other).keyCode;
    }
    @Override
    public int hashCode() { return Long.hashCode(keyCode);}
    @Override
    public String toString(){ return "Key code: "+keyCode; }
}
