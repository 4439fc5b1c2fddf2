// Stands in for the app's server: handlers of the functions that the Login jobs call.
package server;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Account;

/** Handlers added by the Login jobs; registered by StandInServer. */
public final class HandlersLogin {

    private HandlersLogin() {
    }

    /** Per account: the app lock (pattern md5, lock seconds, reset code and its requests), the password and two-step verification. */
    public static final class Security {
        public String patternMd5;
        public String patternTime = "60";
        public String resetCode;
        public int resetRequests;
        public String password;
        public String verifyPassword;
    }

    private static final Map<StandInServer, Map<String, Security>> STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** The security state of an account on this server (created empty); tests read it too. */
    public static Security of(StandInServer s, Account a) {
        return STATE.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).computeIfAbsent(a.uid, k -> new Security());
    }

    static void register(StandInServer s) {
        // app lock (message socket): "md5~seconds" or "0" for none
        s.cmd("getPattern", (sv, a, cmd, args, conn) -> {
            Security x = of(sv, a);
            return x.patternMd5 == null ? "0" : x.patternMd5 + "~" + x.patternTime;
        });
        // SetPattern~pattern~md5(pattern): answers the md5 that the app stores
        s.cmd("SetPattern", (sv, a, cmd, args, conn) -> {
            if (args.length < 2 || args[1].isEmpty()) return "";
            of(sv, a).patternMd5 = args[1];
            return args[1];
        });
        s.cmd("SetTimePattern", (sv, a, cmd, args, conn) -> {
            if (args.length < 1 || !args[0].matches("[0-9]+")) return "";
            of(sv, a).patternTime = args[0];
            return args[0];
        });
        // RemPattern~md5 (from the lock settings) or RemPattern~reset code (forgotten pattern)
        s.cmd("RemPattern", (sv, a, cmd, args, conn) -> {
            Security x = of(sv, a);
            String v = args.length > 0 ? args[0] : "";
            if (x.patternMd5 == null || !(v.equals(x.patternMd5) || v.equals(x.resetCode))) return "0";
            x.patternMd5 = null;
            x.patternTime = "60";
            x.resetCode = null;
            return "1";
        });
        // forgotten pattern: a reset code (sent to the account's number, printed to the log), -10 after 3 requests
        s.api("RemovePattern", (sv, a, fun, data, conn) -> {
            Security x = of(sv, a);
            if (x.patternMd5 == null) return "برای این اکانت پترن تنظیم نشده است";
            if (++x.resetRequests > 3) return "-10";
            x.resetCode = sv.randomDigits(5);
            StandInServer.log("pattern reset code for " + a.number + ": " + x.resetCode);
            return x.resetCode;
        });

        // account password (message socket): getPass → "1" set / "0" none; setPass~old~new → "1~text" saved / "0~text" refused
        s.cmd("getPass", (sv, a, cmd, args, conn) -> of(sv, a).password == null ? "0" : "1");
        s.cmd("setPass", (sv, a, cmd, args, conn) -> {
            Security x = of(sv, a);
            if (args.length < 2 || args[1].isEmpty()) return "0~رمز جدید را وارد نمایید";
            if (x.password != null && !x.password.equals(args[0])) return "0~رمز فعلی اشتباه است";
            x.password = args[1];
            return "1~رمز عبور ذخیره شد";
        });

        // two-step verification: "state~text" (0 off, 1 on); set2Verify "1`pass`" / "0`0" → "flag~text"
        s.api("getState2Verify", (sv, a, fun, data, conn) ->
                of(sv, a).verifyPassword == null ? "0~تایید دو مرحله ای غیرفعال است" : "1~تایید دو مرحله ای فعال است");
        s.api("set2Verify", (sv, a, fun, data, conn) -> {
            String[] f = data.split("`", -1);
            Security x = of(sv, a);
            if (f[0].equals("0")) {
                x.verifyPassword = null;
                return "1~تایید دو مرحله ای غیرفعال شد";
            }
            if (!f[0].equals("1") || f.length < 2 || f[1].length() < 4) return "0~رمز شما باید بیش از 4 رقم باشد";
            x.verifyPassword = f[1];
            return "1~تایید دو مرحله ای فعال شد";
        });
    }
}
