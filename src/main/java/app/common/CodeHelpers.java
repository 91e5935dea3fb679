/*
 * Static helpers with no shared state: integer codes mapped to display names or ordinal values,
 * size and offset arithmetic, StringBuilder assembly, single-entry provider iterators, and failure
 * paths that throw ClassCastException or a NullPointerException naming the calling method. Several
 * builder helpers append to a caller-supplied StringBuilder and return its whole contents, so text
 * already in the builder comes back too.
 */
package app.common;

import runtime.ParamChecks;

import coroutines.ServiceProvider;

import actions.ActionMap;
import androidx.fragment.app.k_2;
import dispatchers.Dispatcher;
import handlers.HandlerProvider;
import options.Options;
import providers.DefaultHandlerProvider;
import providers.DefaultServiceProvider;

import com.google.android.gms.internal.firebase_auth_api.zzxr;
import com.google.android.recaptcha.internal.zzhh;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class CodeHelpers
{
    /**
     * Returns normally only for null; any non-null argument raises ClassCastException.
     */
    public static void failIfNotNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Maps 1 to "TLS" and 2 to "PLAINTEXT"; any other value yields the four-character string
     * "null", not a null reference.
     */
    public static String protocolName(int v) {
        if (v != 1) {
            return v != 2 ? "null" : "PLAINTEXT";
        }
        return "TLS";
    }

    public static String directionName(int v) {
        if (v != 1) {
            return v != 2 ? "null" : "OUTBOUND";
        }
        return "INBOUND";
    }

    /**
     * Codes 1 to 5 map in order to Measuring, LookaheadMeasuring, LayingOut, LookaheadLayingOut
     * and Idle; any other code gives the string "null".
     */
    public static String measureStateName(int v) {
        if (v != 1) {
            if (v != 2) {
                if (v != 3) {
                    if (v != 4) {
                        if (v != 5) {
                            return "null";
                        }
                        return "Idle";
                    } else {
                        return "LookaheadLayingOut";
                    }
                } else {
                    return "LayingOut";
                }
            } else {
                return "LookaheadMeasuring";
            }
        }
        return "Measuring";
    }

    /**
     * Returns the code minus one for codes 1 to 5, so 3 becomes 2L; any other code reaches throw
     * null, which throws NullPointerException.
     */
    public static long toOrdinalValue(int v) {
        if (v != 1) {
            if (v != 2) {
                if (v != 3) {
                    if (v != 4) {
                        if (v != 5) {
                            throw null;
                        }
                        return 4L;
                    } else {
                        return 3L;
                    }
                } else {
                    return 2L;
                }
            } else {
                return 1L;
            }
        }
        return 0L;
    }

    public static int computeLength(int sum, int firstSize, int secondSize) {
        // Only the first argument goes through zzhh.zzy; the two sizes are added unchanged.
        return zzhh.zzy(sum) + firstSize + secondSize;
    }

    /**
     * Multiplying before dividing keeps precision: v=7, a=3, b=2, offset=1 gives 21/2=10 after
     * integer truncation, plus 1, so 11; b of 0 throws ArithmeticException, and a large v*a wraps
     * as int.
     */
    public static int scaledOffset(int v, int a, int b, int offset) {
        return (v * a) / b + offset;
    }

    /**
     * putInt writes four bytes at the current position, but array() hands over the whole backing
     * array, so a buffer longer than four bytes passes its other bytes along too; a null n fails
     * on unboxing.
     */
    public static zzxr wrapIntBytes(Integer n, ByteBuffer b) {
        return zzxr.zza(b.putInt(n).array());
    }

    public static String concatWithInt(String a, int b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatIntPair(String a, int b, String c, int d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String concatFragment(String a, k_2 b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Mutates the caller's builder and returns all of its text, including anything present before
     * the call.
     */
    public static String appendFloatChar(StringBuilder sb, float v, char c) {
        sb.append(v);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntChar(StringBuilder sb, int v, char c) {
        sb.append(v);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntStrings(StringBuilder sb, int v, String a, String b, String c) {
        sb.append(v);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * The check runs first and may throw; on success a new empty builder is returned, unrelated to
     * tag or message.
     */
    public static StringBuilder startLoggedBuilder(String tag, String message) {
        ParamChecks.checkNotNull(tag, message);
        return new StringBuilder();
    }

    public static StringBuilder buildThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder buildFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Yields an iterator over exactly one DefaultServiceProvider; a failure while constructing it
     * is rethrown as ServiceConfigurationError with the same message and cause, and the
     * Arrays.asList iterator does not support remove().
     */
    public static Iterator loadCryptoProviders() {
        try {
            return Arrays.asList(new ServiceProvider[]{new DefaultServiceProvider()}).iterator();
        } catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    public static void checkKeyCodes(int a, int b, int c, int d, int e) {
        androidx.compose.ui.input.key.a_2.a(a);
        androidx.compose.ui.input.key.a_2.a(b);
        androidx.compose.ui.input.key.a_2.a(c);
        androidx.compose.ui.input.key.a_2.a(d);
        androidx.compose.ui.input.key.a_2.a(e);
    }

    public static void dispatchAndToggle(int keyCode, Dispatcher dispatch, ActionMap actionMap, boolean repeat, boolean consume) {
        dispatch.invoke(actionMap, keyCode);
        actionMap.toggle(repeat);
        actionMap.toggle(consume);
    }

    /**
     * Throws only when paramNum is 0; other values return without effect. The message names the
     * first frame after the checker's frames, e.g. "Parameter specified as non-null is null:
     * method Foo.bar, parameter id", with funcName supplying the parameter part.
     */
    public static void throwParamNull(int paramNum, String funcName) {
        if (paramNum == 0) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            String caller = ParamChecks.class.getName();

            // Skip to the checker's frames, then past them, to reach the calling method.
            int i;
            for (i = 0; !stack[i].getClassName().equals(caller); i++);
            while (stack[i].getClassName().equals(caller)) {
                i++;
            }
            StackTraceElement frame = stack[i];
            String msg = buildFive("Parameter specified as non-null is null: method ", frame.getClassName(), ".",
                    frame.getMethodName(), ", parameter ").append(funcName).toString();
            NullPointerException npe = new NullPointerException(msg);
            ParamChecks.trimStackTrace(ParamChecks.class.getName(), npe);
            throw npe;
        }
    }

    /**
     * Throws ClassCastException unconditionally; the argument is never read.
     */
    public static void failCastOptions(Options options) {
        throw new ClassCastException();
    }

    public static void failCastObject(Object obj) {
        throw new ClassCastException();
    }

    /**
     * Same appends as appendIntStrings, but the result stays in the caller's builder without being
     * converted to a String.
     */
    public static void appendParts(StringBuilder sb, int v, String a, String b, String c) {
        sb.append(v);
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }

    public static int sumVarintSizes(int first, int second, int third, int fourth) {
        // Only the first argument goes through w_2.n0; the other three are summed as given.
        return com.google.protobuf.w_2.n0(first) + second + third + fourth;
    }

    public static String joinStrings(String a, String b, String c) {
        // String concatenation turns a null argument into the text "null" rather than failing.
        return a + b + c;
    }

    /**
     * Same single-entry pattern as loadCryptoProviders, with a DefaultHandlerProvider.
     */
    public static Iterator loadHandlerProviders() {
        try {
            return Arrays.asList(new HandlerProvider[]{new DefaultHandlerProvider()}).iterator();
        } catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
}
