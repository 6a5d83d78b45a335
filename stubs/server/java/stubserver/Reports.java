package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands for the backend's attendance and report endpoints in the stub server (see StubServer):
 * StubServer hands every /m_api/ path it does not know to handle(), under the Store lock.
 * Every answer is computed from Store's attlog, permits, employees, device and users by these rules:
 * - Times are compared to the minute (seconds dropped). Scan in = log_type 0, out = 1, break in = 2,
 *   break out = 3. An employee's start and end time are jam_masuk and jam_pulang.
 * - late: first scan in after the start time (terlambat_mnt = minutes after it). home_early: last scan
 *   out before the end time (p_awal_mnt); overtime: last scan out after it (lembur_mnt). more_rest: the
 *   breaks of a day (break in to the next break out) add up to more than account_setting break_minutes
 *   (60 when unset); ist_lebih_mnt = the minutes over.
 * - Only approved permits (izin_status 1) count, on each date of izin_tgl. Absence types (not_present,
 *   tidak hadir): 10, 40, 50, 70, 80, 90, 110, 120. Late or early-leave types (indisipliner): 20, 30, 60,
 *   71, 72. desc_ = the permit type's name (for 80 the cuti_normatif name when cuti_n_id names one).
 *   Official (dinas) types: 70, 71, 72; every other type is personal.
 * - A working day is a day up to today on which anyone scanned; it counts for an employee from
 *   start_working on. alpha: a working day with no scan and no permit.
 * - get_sync_detail: the employees with a scan that day; scan_in = first scan in, scan_out = last scan
 *   out, "00:00:00" when none. Lists are paged by start and limit and filtered by pembagian_1..3 ids.
 * - rekap: always both summaries and both type lists. indisipliner codes 1 late, 2 home early, 3 more
 *   rest ("" = all): count = cases, total = their minutes; tidak_hadir (izin_jenis_id, "" = all absence
 *   types): count = total = absence days. persentase = count * 100 / employee working days (2 decimals);
 *   a period without working days gives nulls (today, yesterday) or is left out (months).
 * - rekap_best_and_worst_attendance, previous calendar month, at most 10 rows, ties by PIN: 1 no late,
 *   early, more rest or alpha and at least one scan; 2 alpha days; 3 permit days; 4/5 late days/minutes;
 *   6/7 home early days/minutes; 8/9 more rest days/minutes (2-9 descending, only above 0).
 *   rekap_contract: will_expire = end_working_contract from today to today+30, expire = before today.
 * - employee/lost_time_rate, this month (to today) and the 3 before: absent = alpha or absence-permit
 *   days, indisipliner = days with late, home early or more rest; persentase = whole percent of the
 *   employee's working days (null without any).
 * - permit/history(_izin): the employee's approved permits by the month and year of their first date;
 *   history also counts those of the same izin_jenis_id (this_month..last_year).
 * - rekap_dashboard: employees (gender 1 male, 2 female), device_privilege ADMIN/USER, active admin
 *   users, app users (status_apk 1) and GPS scanners among them, service_type limits, newest device
 *   lastactivity.
 */
public class Reports {
    static final List<Integer> ABSENT = Arrays.asList(10, 40, 50, 70, 80, 90, 110, 120);
    static final List<Integer> INDISIPLINER = Arrays.asList(20, 30, 60, 71, 72);
    static final List<Integer> DINAS = Arrays.asList(70, 71, 72);

    static LocalDate today;
    static Map<String, List<JSONObject>> scans;
    static Map<String, JSONObject> permits;
    static Set<String> workDays;
    static int breakMinutes;

    /** The answer for path (e.g. "attlog/list") with the decoded request body, or null when the path is not a report. */
    public static JSONObject handle(String path, JSONObject body) throws Exception {
        index(body.optInt("account_id"));
        switch (path) {
            case "attlog/list": return attlog(body);
            case "get_sync_detail": return syncDetail(body);
            case "daily_report": return dailyReport(body);
            case "rekap_dashboard": return dashboard(body);
            case "rekap": return rekap(body);
            case "rekap_best_and_worst_attendance": return bestAndWorst(body);
            case "rekap_contract": return contract(body);
            case "employee/lost_time_rate": return lostTimeRate(body);
            case "permit/history": return history(body, false);
            case "permit/history_izin": return history(body, true);
            default: return null;
        }
    }

    /** The company's scans by "pin date" in time order, approved permits by "pegawai_id date", its working days. */
    static void index(int account) throws Exception {
        today = LocalDate.parse(Store.date(0));
        scans = new HashMap<>();
        permits = new HashMap<>();
        workDays = new HashSet<>();
        List<JSONObject> setting = Store.rows("account_setting", account), all = sorted(Store.rows("attlog", account));
        breakMinutes = setting.isEmpty() ? 60 : setting.get(0).optInt("break_minutes", 60);
        for (JSONObject s : all) {
            String date = s.getString("date_time").substring(0, 10);
            if (date.compareTo(today.toString()) <= 0) workDays.add(date);
            scans.computeIfAbsent(s.getString("pin") + " " + date, k -> new ArrayList<>()).add(s);
        }
        JSONArray p = Store.list("permits");
        for (int i = 0; i < p.length(); i++)
            if (p.getJSONObject(i).optInt("izin_status") == 1)
                for (String date : p.getJSONObject(i).getString("izin_tgl").split(","))
                    permits.putIfAbsent(p.getJSONObject(i).optString("pegawai_id") + " " + date.trim(), p.getJSONObject(i));
    }

    static List<JSONObject> sorted(List<JSONObject> r) {
        r.sort((x, y) -> x.optString("date_time").compareTo(y.optString("date_time")));
        return r;
    }

    /** One employee's day: minutes late, early, over the break, overtime (0 = none), first in, last out. */
    static class Day {
        int late, early, rest, over;
        String in, out;
        JSONObject permit;
        boolean work, alpha;
    }

    static Day day(JSONObject e, String date) throws Exception {
        Day d = new Day();
        List<JSONObject> s = scans.getOrDefault(e.getString("emp_pin") + " " + date, Collections.emptyList());
        d.permit = permits.get(e.optString("pegawai_id") + " " + date);
        d.work = workDays.contains(date) && e.optString("start_working").compareTo(date) <= 0;
        String open = null;
        int rest = 0;
        for (JSONObject x : s) {
            String t = x.getString("date_time").substring(11);
            switch (x.getInt("log_type")) {
                case 0: if (d.in == null) d.in = t; break;
                case 1: d.out = t; break;
                case 2: open = t; break;
                case 3: if (open != null) rest += min(t) - min(open); open = null; break;
            }
        }
        int start = min(e.optString("jam_masuk", "00:00")), end = min(e.optString("jam_pulang", "23:59"));
        if (d.in != null) d.late = Math.max(0, min(d.in) - start);
        if (d.out != null) d.early = Math.max(0, end - min(d.out));
        if (d.out != null) d.over = Math.max(0, min(d.out) - end);
        d.rest = Math.max(0, rest - breakMinutes);
        d.alpha = d.work && s.isEmpty() && d.permit == null;
        return d;
    }

    /** Minutes of the day of "HH:mm[:ss]". */
    static int min(String t) {
        return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3, 5));
    }

    /** The company's employees in the classifications pembagian_1..3 ("" = any). */
    static List<JSONObject> employees(JSONObject body) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject e : Store.rows("employees", body.optInt("account_id"))) {
            boolean in = true;
            for (int n = 1; n <= 3; n++) {
                String f = body.optString("pembagian_" + n);
                if (!f.isEmpty() && !f.equals(e.optString("pembagian" + n + "_id"))) in = false;
            }
            if (in) r.add(e);
        }
        return r;
    }

    static JSONObject row(JSONObject e) throws Exception {
        return new JSONObject().put("emp_pin", e.getString("emp_pin")).put("full_name", e.getString("full_name"))
                .put("emp_id", e.get("emp_id")).put("pegawai_id", e.get("pegawai_id"));
    }

    /** row with the employee's start, photo and classifications, as the best/worst and contract lists show it. */
    static JSONObject profileRow(JSONObject e) throws Exception {
        JSONObject r = row(e).put("start_working", e.optString("start_working")).put("photo", e.optString("photo"));
        for (int n = 1; n <= 3; n++) r.put("pembagian" + n + "_id", e.optString("pembagian" + n + "_id"));
        return r;
    }

    static JSONObject attlog(JSONObject body) throws Exception {
        List<JSONObject> all = sorted(Store.rows("attlog", body.optInt("account_id"))), rows = new ArrayList<>();
        Collections.reverse(all);
        for (JSONObject s : all) rows.add(Store.scanRow(s));
        return StubServer.page(StubServer.select(rows, body, "full_name", "emp_pin"), body, "data", "total");
    }

    static JSONObject syncDetail(JSONObject body) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : employees(body)) {
            if (!scans.containsKey(e.getString("emp_pin") + " " + body.optString("date"))) continue;
            Day d = day(e, body.optString("date"));
            rows.add(row(e).put("jk_in", e.optString("jam_masuk") + ":00").put("jk_out", e.optString("jam_pulang") + ":00")
                    .put("scan_in", d.in == null ? "00:00:00" : d.in).put("scan_out", d.out == null ? "00:00:00" : d.out));
        }
        return StubServer.page(rows, body, "data", "total");
    }

    static JSONObject dailyReport(JSONObject body) throws Exception {
        JSONArray data = new JSONArray();
        String[] keys = {"today", "yesterday", "2_day_ago"};
        for (int k = 0; k < 3; k++) {
            String date = today.minusDays(k).toString();
            JSONObject o = new JSONObject();
            for (String c : new String[]{"late", "home_early", "more_rest", "alpha", "indisipliner", "not_present", "overtime"})
                o.put(c, new JSONObject().put("total", 0).put("emp", new JSONArray()));
            for (JSONObject e : employees(body)) {
                Day d = day(e, date);
                if (d.late > 0) add(o, "late", row(e).put("terlambat_mnt", d.late));
                if (d.early > 0) add(o, "home_early", row(e).put("p_awal_mnt", d.early));
                if (d.rest > 0) add(o, "more_rest", row(e).put("ist_lebih_mnt", d.rest));
                if (d.alpha) add(o, "alpha", row(e));
                if (d.over > 0) add(o, "overtime", row(e).put("lembur_mnt", d.over));
                if (d.permit == null) continue;
                int type = d.permit.getInt("izin_jenis_id");
                String c = ABSENT.contains(type) ? "not_present" : INDISIPLINER.contains(type) ? "indisipliner" : null;
                if (c != null) add(o, c, row(e).put("desc_", permitName(d.permit)));
            }
            data.put(new JSONObject().put(keys[k], o));
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    static void add(JSONObject day, String category, JSONObject row) throws Exception {
        JSONObject c = day.getJSONObject(category);
        c.getJSONArray("emp").put(row);
        c.put("total", c.getInt("total") + 1);
    }

    static String permitName(JSONObject p) throws Exception {
        JSONObject cuti = Store.find("cuti_normatif", "cuti_n_id", p.opt("cuti_n_id"));
        if (p.getInt("izin_jenis_id") == 80 && cuti != null) return cuti.getString("cuti_n_nama");
        JSONObject type = Store.find("jns_izin", "izin_jenis_id", p.get("izin_jenis_id"));
        return type == null ? "-" : type.getString("izin_jenis_name");
    }

    static JSONObject dashboard(JSONObject body) throws Exception {
        int total = 0, male = 0, female = 0, admin = 0, user = 0, app = 0, gps = 0, admins = 0;
        for (JSONObject e : employees(body)) {
            total++;
            if (e.optInt("gender") == 1) male++;
            if (e.optInt("gender") == 2) female++;
            if ("ADMIN".equalsIgnoreCase(e.optString("device_privilege"))) admin++; else user++;
            if (e.optInt("status_apk") == 1) app++;
            if (e.optInt("status_apk") == 1 && e.optInt("scan_gps") == 1) gps++;
        }
        for (JSONObject u : Store.rows("users", body.optInt("account_id"))) if (u.optInt("status") == 1) admins++;
        String last = null;
        for (JSONObject d : Store.rows("device", body.optInt("account_id"))) {
            String a = d.optString("lastactivity");
            if (!a.isEmpty() && (last == null || a.compareTo(last) > 0)) last = a;
        }
        JSONObject service = Store.list("service_type").getJSONObject(0);
        return new JSONObject().put("success", true).put("data", new JSONObject()
                .put("employee", new JSONObject().put("total", total).put("male", male).put("female", female))
                .put("hak_akses_mesin", new JSONObject().put("total", admin + user).put("admin", admin).put("user", user))
                .put("hak_akses_app", new JSONObject().put("admin", admins).put("pengguna_app", app).put("scan_gps", gps))
                .put("service_type", new JSONObject().put("apk_emp_limit", service.get("apk_emp_limit")).put("scan_gps_limit", service.get("scan_gps_limit")))
                .put("last_sinc", last == null ? JSONObject.NULL : last));
    }

    static final int DAYS = 0, ALPHA = 1, ABSENCE = 2, LATE = 3, EARLY = 5, REST = 7, INDIS = 9, SCANNED = 10, PERMIT = 11;

    /**
     * Sums over from..to (up to today) for the employees: employee working days, alpha days, absence
     * days (of type absType, "" = all), late days and minutes, early days and minutes, more rest days and
     * minutes, days with any of those three, days with a scan, permit days (any type, any day).
     */
    static int[] sum(List<JSONObject> emps, LocalDate from, LocalDate to, String absType) throws Exception {
        int[] r = new int[12];
        for (LocalDate t = from; !t.isAfter(to) && !t.isAfter(today); t = t.plusDays(1)) {
            for (JSONObject e : emps) {
                Day d = day(e, t.toString());
                if (d.permit != null) r[PERMIT]++;
                if (!d.work) continue;
                r[DAYS]++;
                if (d.alpha) r[ALPHA]++;
                int type = d.permit == null ? 0 : d.permit.getInt("izin_jenis_id");
                if (ABSENT.contains(type) && (absType.isEmpty() || absType.equals("" + type))) r[ABSENCE]++;
                int[] m = {d.late, d.early, d.rest};
                for (int i = 0; i < 3; i++) if (m[i] > 0) { r[LATE + 2 * i]++; r[LATE + 2 * i + 1] += m[i]; }
                if (d.late + d.early + d.rest > 0) r[INDIS]++;
                if (scans.containsKey(e.getString("emp_pin") + " " + t)) r[SCANNED]++;
            }
        }
        return r;
    }

    static JSONObject rekap(JSONObject body) throws Exception {
        boolean id = body.optString("lang").equalsIgnoreCase("id");
        String[] names = id ? new String[]{"Terlambat", "Pulang awal", "Istirahat lebih"} : new String[]{"Late", "Home early", "More rest"};
        JSONArray indis = new JSONArray(), absent = new JSONArray(), types = Store.list("jns_izin");
        for (int i = 0; i < 3; i++) indis.put(new JSONObject().put("name", names[i]).put("code", i + 1));
        for (int i = 0; i < types.length(); i++)
            if (ABSENT.contains(types.getJSONObject(i).getInt("izin_jenis_id"))) absent.put(types.getJSONObject(i));
        JSONObject r = new JSONObject().put("master_indisipliner", indis).put("master_tidak_hadir", absent);
        List<JSONObject> emps = employees(body);
        r.put("today", summaries(body, emps, today, today, null)).put("yesterday", summaries(body, emps, today.minusDays(1), today.minusDays(1), null));
        LocalDate year = today.withDayOfYear(1);
        r.put("current_year", months(body, emps, year)).put("last_year", months(body, emps, year.minusYears(1)));
        return r;
    }

    /** {indisipliner, tidak_hadir} of the period: summaries, or the month's entries put into the year's arrays. */
    static JSONObject summaries(JSONObject body, List<JSONObject> emps, LocalDate from, LocalDate to, JSONObject year) throws Exception {
        int[] s = sum(emps, from, to, body.optString("tdk_hadir"));
        String code = body.optString("indisipliner");
        int count = 0, total = 0;
        for (int i = 0; i < 3; i++)
            if (code.isEmpty() || code.equals("" + (i + 1))) { count += s[LATE + 2 * i]; total += s[LATE + 2 * i + 1]; }
        JSONObject o = new JSONObject();
        Object[][] values = {{"indisipliner", count, total}, {"tidak_hadir", s[ABSENCE], s[ABSENCE]}};
        for (Object[] v : values) {
            if (s[DAYS] == 0 && year != null) continue;
            JSONObject x = new JSONObject().put("count", s[DAYS] == 0 ? JSONObject.NULL : v[1]).put("total", s[DAYS] == 0 ? JSONObject.NULL : v[2])
                    .put("persentase", s[DAYS] == 0 ? JSONObject.NULL : Math.round((Integer) v[1] * 10000.0 / s[DAYS]) / 100.0);
            if (year == null) o.put((String) v[0], x);
            else year.getJSONArray((String) v[0]).put(x.put("month", from.getMonthValue()));
        }
        return o;
    }

    static JSONObject months(JSONObject body, List<JSONObject> emps, LocalDate year) throws Exception {
        JSONObject o = new JSONObject().put("indisipliner", new JSONArray()).put("tidak_hadir", new JSONArray());
        for (LocalDate m = year; m.getYear() == year.getYear() && !m.isAfter(today); m = m.plusMonths(1))
            summaries(body, emps, m, m.plusMonths(1).minusDays(1), o);
        return o;
    }

    static JSONObject bestAndWorst(JSONObject body) throws Exception {
        int category = body.optInt("category", 1);
        LocalDate from = today.withDayOfMonth(1).minusMonths(1), to = today.withDayOfMonth(1).minusDays(1);
        int[] slot = {0, 0, ALPHA, PERMIT, LATE, LATE + 1, EARLY, EARLY + 1, REST, REST + 1};
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : employees(body)) {
            int[] s = sum(Collections.singletonList(e), from, to, "");
            int total = category == 1 ? (s[INDIS] == 0 && s[ALPHA] == 0 && s[SCANNED] > 0 ? 0 : -1) : s[slot[Math.min(category, 9)]];
            if (category == 1 ? total < 0 : total <= 0) continue;
            rows.add(profileRow(e).put("total", "" + total));
        }
        rows.sort((x, y) -> x.optInt("total") != y.optInt("total") ? y.optInt("total") - x.optInt("total")
                : Integer.compare(x.optInt("emp_pin"), y.optInt("emp_pin")));
        return new JSONObject().put("data", new JSONArray(rows.subList(0, Math.min(10, rows.size()))));
    }

    static JSONObject contract(JSONObject body) throws Exception {
        JSONArray will = new JSONArray(), expired = new JSONArray();
        for (JSONObject e : employees(body)) {
            String end = e.optString("end_working_contract");
            if (end.isEmpty()) continue;
            JSONObject r = profileRow(e).put("end_working_contract", end);
            if (end.compareTo(today.toString()) < 0) expired.put(r);
            else if (end.compareTo(today.plusDays(30).toString()) <= 0) will.put(r);
        }
        return new JSONObject().put("success", true).put("data", new JSONObject().put("will_expire", will).put("expire", expired));
    }

    static JSONObject lostTimeRate(JSONObject body) throws Exception {
        JSONObject e = null;
        for (JSONObject x : Store.rows("employees", body.optInt("account_id"))) if (x.optString("emp_id").equals(body.optString("emp_id"))) e = x;
        if (e == null) return new JSONObject().put("success", false).put("code", 1);
        JSONArray data = new JSONArray();
        for (int i = 0; i < 4; i++) {
            LocalDate m = today.withDayOfMonth(1).minusMonths(i);
            int[] s = sum(Collections.singletonList(e), m, m.plusMonths(1).minusDays(1), "");
            data.put(new JSONObject().put("year", "" + m.getYear())
                    .put("absent", rate(s[ALPHA] + s[ABSENCE], s[DAYS])).put("indisipliner", rate(s[INDIS], s[DAYS])));
        }
        return new JSONObject().put("success", true).put("code", 0).put("data", data);
    }

    static JSONObject rate(int count, int days) throws Exception {
        return new JSONObject().put("count", days == 0 ? JSONObject.NULL : count)
                .put("persentase", days == 0 ? JSONObject.NULL : Math.round(count * 100.0 / days));
    }

    static JSONObject history(JSONObject body, boolean split) throws Exception {
        LocalDate month = today.withDayOfMonth(1), year = today.withDayOfYear(1);
        String[] names = {"this_month", "last_month", "this_year", "last_year"};
        LocalDate[][] ranges = {{month, month.plusMonths(1).minusDays(1)}, {month.minusMonths(1), month.minusDays(1)},
                {year, year.plusYears(1).minusDays(1)}, {year.minusYears(1), year.minusDays(1)}};
        int[][] c = new int[4][3];
        JSONArray p = Store.list("permits");
        for (int i = 0; i < p.length(); i++) {
            JSONObject x = p.getJSONObject(i);
            if (!x.optString("pegawai_id").equals(body.optString("pegawai_id")) || x.optInt("izin_status") != 1) continue;
            String first = x.getString("izin_tgl").split(",")[0].trim();
            int type = x.getInt("izin_jenis_id");
            for (int k = 0; k < 4; k++) {
                if (first.compareTo(ranges[k][0].toString()) < 0 || first.compareTo(ranges[k][1].toString()) > 0) continue;
                c[k][0]++;
                if (split) c[k][DINAS.contains(type) ? 2 : 1]++;
                else if (body.optString("izin_jenis_id").equals("" + type)) c[k][1]++;
            }
        }
        JSONObject r = new JSONObject().put("success", true);
        for (int k = 0; k < 4; k++) {
            r.put("total_" + names[k], c[k][0]);
            if (split) r.put("personal_" + names[k], c[k][1]).put("dinas_" + names[k], c[k][2]);
            else r.put(names[k], c[k][1]);
        }
        return split ? r.put("last_year", c[3][0]) : r;
    }
}
