// Stand-in for the exam server, which can't be had: speaks the app's wire protocol on 127.0.0.1,
// seeded from stubs/exam-data.json (read from the working directory), all state kept in memory.
package stubs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ExamServer {

    private static final String DATA_FILE = "stubs/exam-data.json";
    private static final int DEFAULT_PORT = 8126;
    private static final int GUEST = 0;

    /** Seed and wire objects use the JSON names with an upper-case first letter. */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .disableHtmlEscaping()
            .create();

    private final HttpServer server;
    private final Map<String, Command> commands = new HashMap<>();

    private Client client;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final Map<Integer, Bank> banks = new HashMap<>();
    private final Map<Integer, Cat> catalogs = new LinkedHashMap<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    /** user id -> question id -> last answer */
    private final Map<Integer, Map<Integer, Answer>> answers = new HashMap<>();
    /** user id -> favourite question ids */
    private final Map<Integer, Set<Integer>> favors = new HashMap<>();
    /** question id -> user id -> note */
    private final Map<Integer, Map<Integer, Note>> notes = new HashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();

    /** @param port 0 for a free port */
    public ExamServer(int port) {
        try {
            loadSeed(Files.readString(Path.of(DATA_FILE), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        registerCommands();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        ExamServer examServer = new ExamServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        examServer.start();
        System.out.println("Exam server stand-in at http://127.0.0.1:" + examServer.getPort());
    }

    /* ------------------------------------ seed ------------------------------------ */

    private void loadSeed(String json) {
        Seed seed = GSON.fromJson(json, Seed.class);
        client = seed.client;
        for (User user : seed.users) {
            users.put(user.userId, user);
            for (int courseId : user.courseIds) {
                user.joined.add(courseId);
            }
        }
        for (Course course : seed.courses) {
            courses.put(course.id, course);
            for (Bank bank : course.banks) {
                bank.courseId = course.id;
                banks.put(bank.id, bank);
            }
        }
        for (Cat cat : seed.catalogs) {
            catalogs.put(cat.id, cat);
        }
        for (Cat cat : seed.catalogs) {
            if (cat.parentId == 0) {
                banks.get(cat.bankId).roots.add(cat);
            } else {
                catalogs.get(cat.parentId).children.add(cat);
            }
        }
        for (Question q : seed.questions) {
            if (q.complexBody == null) {
                q.complexBody = "";
            }
            if (q.complexExplanation == null) {
                q.complexExplanation = "";
            }
            for (SubQuestion sub : q.subQuestions) {
                if (sub.subjectQuestionTypeTitle == null) {
                    sub.subjectQuestionTypeTitle = typeTitle(sub.baseQuestionType);
                }
                if (sub.options == null) {
                    sub.options = sub.baseQuestionType == 30 ? Arrays.asList("对", "错") : new ArrayList<>();
                }
            }
            questions.put(q.id, q);
            catalogs.get(q.catalogId).questions.add(q);
        }
        for (SeedNote n : seed.notes) {
            notes.computeIfAbsent(n.questionId, k -> new LinkedHashMap<>())
                    .put(n.userId, new Note(n.content, n.createTime));
        }
    }

    private static String typeTitle(int type) {
        switch (type) {
        case 10: return "单选题";
        case 15: return "多选题";
        case 18: return "不定项选择题";
        case 20: return "简答题";
        case 25: return "论述题";
        case 30: return "判断题";
        default: return "案例题";
        }
    }

    /* ------------------------------------ http ------------------------------------ */

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Object data;
        int code = 0;
        String message = "成功";
        try {
            Request req = new Request(exchange);
            data = dispatch(req);
            if (data instanceof Html) {
                send(exchange, "text/html; charset=utf-8", ((Html) data).text);
                return;
            }
            if (data instanceof Reply) {
                message = ((Reply) data).message;
                data = ((Reply) data).data;
            }
        } catch (Refusal r) {
            code = 1;
            message = r.getMessage();
            data = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 1;
            message = "服务器内部错误";
            data = null;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Code", code);
        envelope.addProperty("Message", message);
        if (data != null) {
            envelope.add("Data", GSON.toJsonTree(data));
        }
        send(exchange, "application/json; charset=utf-8", GSON.toJson(envelope));
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Request req) {
        String path = req.exchange.getRequestURI().getPath();
        String command = path;
        String[] segments = path.split("/");
        if (segments.length > 2 && segments[1].matches("\\d{1,9}")) {
            req.courseId = Integer.parseInt(segments[1]);
            command = "/%d" + path.substring(1 + segments[1].length());
        }
        Command handler = commands.get(command);
        if (handler == null) {
            throw new Refusal("不支持的命令: " + path);
        }
        String token = req.param("accessToken");
        if (token != null) {
            Integer userId = tokens.get(token);
            if (userId == null) {
                throw new Refusal("登录已失效，请重新登录");
            }
            req.userId = userId;
        }
        return handler.run(req);
    }

    private void registerCommands() {
        commands.put("/oauth2/access_token", this::accessToken);
        commands.put("/user/register", this::register);
        commands.put("/user/me", this::userInfo);
        commands.put("/course/list", this::courseList);
        commands.put("/course/join", this::joinCourse);
        commands.put("/course/hasjoined", this::hasJoined);
        commands.put("/%d/course/module/list", this::bankList);
        commands.put("/%d/usercatalog/list", this::catalogList);
        commands.put("/%d/usercatalog/questiontype/list", this::catalogStatistics);
        commands.put("/%d/usercatalog/question/list", this::questionIds);
        commands.put("/%d/question/list", this::questionList);
        commands.put("/%d/answer/save", this::submitAnswer);
        commands.put("/%d/mark/save", this::favor);
        commands.put("/%d/mark/remove", this::disfavor);
        commands.put("/%d/mark/result", this::favorState);
        commands.put("/%d/mark/catalogstat/list", this::favorStatistics);
        commands.put("/%d/mark/list", this::favorIds);
        commands.put("/%d/note/list", this::myNote);
        commands.put("/%d/note/save", this::saveNote);
        commands.put("/%d/note/other/list", this::othersNotes);
        commands.put("/%d/feedback/save", this::feedback);
    }

    /* ------------------------------------ users ------------------------------------ */

    private Object accessToken(Request req) {
        if (!"password".equals(req.param("grant_type"))) {
            throw new Refusal("不支持的授权方式");
        }
        if (!client.id.equals(req.param("client_id")) || !client.secret.equals(req.param("client_secret"))) {
            throw new Refusal("客户端未授权");
        }
        User user = findUser(req.param("username"));
        if (user == null || !user.password.equals(req.param("password"))) {
            throw new Refusal("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", token);
        return data;
    }

    private Object register(Request req) {
        String userName = req.required("userName");
        String password = req.required("password");
        String platCode = req.param("platCode") == null ? "" : req.param("platCode");
        if (!md5(userName + password + platCode).equals(req.param("signName"))) {
            throw new Refusal("签名错误");
        }
        if (findUser(userName) != null) {
            throw new Refusal("该帐号已被注册");
        }
        User user = new User();
        user.userId = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        user.userName = userName;
        user.password = password;
        String nickName = req.param("nickName");
        user.nickName = nickName == null || nickName.isEmpty() ? userName : nickName;
        users.put(user.userId, user);
        return userData(user);
    }

    private Object userInfo(Request req) {
        if (req.userId == GUEST) {
            throw new Refusal("请先登录");
        }
        return userData(users.get(req.userId));
    }

    private User findUser(String userName) {
        for (User user : users.values()) {
            if (user.userName.equalsIgnoreCase(userName)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> userData(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UserId", user.userId);
        data.put("UserName", user.userName);
        data.put("NickName", user.nickName);
        return data;
    }

    private String nickName(int userId) {
        User user = users.get(userId);
        return user == null ? "游客" : user.nickName;
    }

    /* ------------------------------------ courses ------------------------------------ */

    private Object courseList(Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course course : courses.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", course.id);
            item.put("Title", course.title);
            list.add(item);
        }
        return list;
    }

    private Set<Integer> joinedCourses(int userId) {
        User user = users.get(userId);
        return user == null ? guestJoined : user.joined;
    }

    private final Set<Integer> guestJoined = new LinkedHashSet<>();

    private Object joinCourse(Request req) {
        List<Integer> ids = req.intParams("courseIds");
        for (int id : ids) {
            if (!courses.containsKey(id)) {
                throw new Refusal("课程不存在");
            }
        }
        joinedCourses(req.userId).addAll(ids);
        return true;
    }

    private Object hasJoined(Request req) {
        List<Integer> ids = req.intParams("courseIds");
        return !ids.isEmpty() && joinedCourses(req.userId).containsAll(ids);
    }

    private Object bankList(Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank bank : req.course().banks) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", bank.id);
            item.put("Name", bank.name);
            list.add(item);
        }
        return list;
    }

    /* ------------------------------------ catalogs ------------------------------------ */

    private Object catalogList(Request req) {
        Course course = req.course();
        Bank bank = banks.get(req.intParam("bankId"));
        if (bank == null || bank.courseId != course.id) {
            throw new Refusal("题库不存在");
        }
        int catalogId = req.param("catalogId") == null ? 0 : req.intParam("catalogId");
        List<Cat> children;
        if (catalogId == 0) {
            children = bank.roots;
        } else {
            Cat parent = catalogs.get(catalogId);
            if (parent == null || parent.bankId != bank.id) {
                throw new Refusal("目录不存在");
            }
            children = parent.children;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Cat child : children) {
            Map<String, Object> item = catalogStat(child, req.userId);
            item.put("HasChildren", !child.children.isEmpty());
            list.add(item);
        }
        return list;
    }

    private Object catalogStatistics(Request req) {
        return catalogStat(req.catalog(), req.userId);
    }

    private Map<String, Object> catalogStat(Cat cat, int userId) {
        Map<Integer, Answer> mine = answers.getOrDefault(userId, Collections.emptyMap());
        int total = 0;
        int right = 0;
        int wrong = 0;
        for (Question q : subtreeQuestions(cat)) {
            total++;
            Answer answer = mine.get(q.id);
            if (answer != null) {
                if (answer.right) {
                    right++;
                } else {
                    wrong++;
                }
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Id", cat.id);
        item.put("Title", cat.title);
        item.put("TotalCount", total);
        item.put("NewCount", total - right - wrong);
        item.put("WrongCount", wrong);
        item.put("RightCount", right);
        item.put("CorrectRate", right + wrong == 0 ? 0f : right * 100f / (right + wrong));
        return item;
    }

    /** Questions of the catalog and its descendants, depth first in seed order. */
    private static List<Question> subtreeQuestions(Cat cat) {
        List<Question> list = new ArrayList<>(cat.questions);
        for (Cat child : cat.children) {
            list.addAll(subtreeQuestions(child));
        }
        return list;
    }

    private Cat rootOf(Cat cat) {
        while (cat.parentId != 0) {
            cat = catalogs.get(cat.parentId);
        }
        return cat;
    }

    /* ------------------------------------ questions ------------------------------------ */

    private Object questionIds(Request req) {
        Cat cat = req.catalog();
        String mode = req.required("resultMode").toUpperCase();
        if (!mode.equals("NEW") && !mode.equals("WRONG") && !mode.equals("RIGHT")) {
            throw new Refusal("不支持的做题范围: " + mode);
        }
        Map<Integer, Answer> mine = answers.getOrDefault(req.userId, Collections.emptyMap());
        List<Integer> ids = new ArrayList<>();
        for (Question q : subtreeQuestions(cat)) {
            Answer answer = mine.get(q.id);
            String state = answer == null ? "NEW" : answer.right ? "RIGHT" : "WRONG";
            if (state.equals(mode)) {
                ids.add(q.id);
            }
        }
        return ids;
    }

    private Object questionList(Request req) {
        Course course = req.course();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : req.intParams("questionIds")) {
            Question q = questions.get(id);
            if (q == null || courseOf(q) != course.id) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", q.id);
            item.put("ComplexBody", q.complexBody);
            item.put("ComplexExplanation", q.complexExplanation);
            item.put("BaseQuestionType", q.baseQuestionType);
            item.put("SubQuestions", q.subQuestions);
            list.add(item);
        }
        return list;
    }

    private Object submitAnswer(Request req) {
        Question q = req.question("questionId");
        List<String> given = req.params("answers");
        if (given.size() != q.subQuestions.size()) {
            throw new Refusal("答案数量与小题数量不符");
        }
        int[] results = new int[given.size()];
        boolean right = true;
        for (int i = 0; i < results.length; i++) {
            boolean subRight = grade(q.subQuestions.get(i), given.get(i));
            results[i] = subRight ? 1 : 0;
            right &= subRight;
        }
        long costSeconds = req.param("costSeconds") == null ? 0 : req.longParam("costSeconds");
        answers.computeIfAbsent(req.userId, k -> new HashMap<>())
                .put(q.id, new Answer(right, costSeconds));
        return results;
    }

    private static boolean grade(SubQuestion sub, String given) {
        switch (sub.baseQuestionType) {
        case 20:
        case 25:
            return "1".equals(given.trim());
        case 30:
            return sub.answer.equals(given.trim());
        default:
            return letters(given).equals(letters(sub.answer));
        }
    }

    /** Distinct option letters, sorted: "ca" and "AC" both give "AC". */
    private static String letters(String answer) {
        StringBuilder sb = new StringBuilder();
        answer.toUpperCase().chars().filter(c -> c >= 'A' && c <= 'Z').distinct().sorted()
                .forEach(c -> sb.append((char) c));
        return sb.toString();
    }

    private int courseOf(Question q) {
        return banks.get(catalogs.get(q.catalogId).bankId).courseId;
    }

    /* ------------------------------------ favourites ------------------------------------ */

    private Set<Integer> favorsOf(int userId) {
        return favors.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Object favor(Request req) {
        favorsOf(req.userId).add(req.question("questionId").id);
        return true;
    }

    private Object disfavor(Request req) {
        req.course();
        favorsOf(req.userId).removeAll(req.intParams("questionIds"));
        return true;
    }

    private Object favorState(Request req) {
        req.course();
        Set<Integer> mine = favorsOf(req.userId);
        Set<Integer> favored = new LinkedHashSet<>();
        for (int id : req.intParams("questionIds")) {
            if (mine.contains(id)) {
                favored.add(id);
            }
        }
        return favored;
    }

    /** One entry per root catalog holding favourites of the user. */
    private Object favorStatistics(Request req) {
        Course course = req.course();
        Set<Integer> mine = favorsOf(req.userId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank bank : course.banks) {
            for (Cat root : bank.roots) {
                int count = 0;
                for (Question q : subtreeQuestions(root)) {
                    if (mine.contains(q.id)) {
                        count++;
                    }
                }
                if (count > 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("CatalogId", root.id);
                    item.put("Title", root.title);
                    item.put("Count", count);
                    list.add(item);
                }
            }
        }
        return list;
    }

    private Object favorIds(Request req) {
        Cat cat = req.catalog();
        int count = req.param("count") == null ? -1 : req.intParam("count");
        Set<Integer> mine = favorsOf(req.userId);
        List<Integer> ids = new ArrayList<>();
        for (Question q : subtreeQuestions(cat)) {
            if (mine.contains(q.id) && (count < 0 || ids.size() < count)) {
                ids.add(q.id);
            }
        }
        return ids;
    }

    /* ------------------------------------ notes ------------------------------------ */

    private Map<Integer, Note> notesOf(int questionId) {
        return notes.computeIfAbsent(questionId, k -> new LinkedHashMap<>());
    }

    private Map<String, Object> noteData(int questionId, int userId, Note note) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("QuestionId", questionId);
        item.put("Content", note.content);
        item.put("NickName", nickName(userId));
        item.put("CreateTime", note.createTime);
        return item;
    }

    private Object myNote(Request req) {
        Question q = req.question("questionId");
        Note note = notesOf(q.id).get(req.userId);
        List<Map<String, Object>> list = new ArrayList<>();
        if (note != null) {
            list.add(noteData(q.id, req.userId, note));
        }
        return list;
    }

    private Object saveNote(Request req) {
        Question q = req.question("questionId");
        String content = req.param("content") == null ? "" : req.param("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("笔记内容不能为空");
        }
        notesOf(q.id).put(req.userId, new Note(content, System.currentTimeMillis()));
        return true;
    }

    /** Other users' notes on the question, newest first. */
    private Object othersNotes(Request req) {
        Question q = req.question("questionId");
        int count = req.param("count") == null ? -1 : req.intParam("count");
        List<Map.Entry<Integer, Note>> others = new ArrayList<>();
        for (Map.Entry<Integer, Note> entry : notesOf(q.id).entrySet()) {
            if (entry.getKey() != req.userId) {
                others.add(entry);
            }
        }
        others.sort(Comparator.comparingLong((Map.Entry<Integer, Note> e) -> e.getValue().createTime).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Note> entry : others) {
            if (count >= 0 && list.size() >= count) {
                break;
            }
            list.add(noteData(q.id, entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /* ------------------------------------ feedback ------------------------------------ */

    private Object feedback(Request req) {
        if ("GET".equals(req.exchange.getRequestMethod())) {
            String action = req.exchange.getRequestURI().getRawPath();
            String query = req.exchange.getRequestURI().getRawQuery();
            if (query != null) {
                action += "?" + query;
            }
            return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>建议交流</title></head><body>"
                    + "<form method=\"post\" action=\"" + escapeHtml(action) + "\">"
                    + "<p><textarea name=\"content\" rows=\"8\" placeholder=\"请输入您的意见或建议\"></textarea></p>"
                    + "<p><input type=\"text\" name=\"contact\" placeholder=\"联系方式(QQ/邮箱/手机)\"></p>"
                    + "<p><input type=\"submit\" value=\"提交\"></p>"
                    + "</form></body></html>");
        }
        String content = req.param("content") == null ? "" : req.param("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("请填写反馈内容");
        }
        feedbacks.add(new Feedback(req.userId, req.courseId, content, req.param("contact")));
        return new Reply("感谢您的反馈", true);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ------------------------------------ request ------------------------------------ */

    private interface Command {
        Object run(Request req);
    }

    /** A refusal: answered as Code 1 with the message. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** Data with a message other than the default one. */
    private static class Reply {
        final String message;
        final Object data;

        Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    private class Request {
        final HttpExchange exchange;
        final Map<String, List<String>> params = new HashMap<>();
        int userId = GUEST;
        int courseId;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        String required(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal("缺少参数: " + name);
            }
            return value;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(required(name).trim());
            } catch (NumberFormatException e) {
                throw new Refusal("参数错误: " + name);
            }
        }

        long longParam(String name) {
            try {
                return Long.parseLong(required(name).trim());
            } catch (NumberFormatException e) {
                throw new Refusal("参数错误: " + name);
            }
        }

        List<Integer> intParams(String name) {
            List<Integer> ids = new ArrayList<>();
            try {
                for (String value : params(name)) {
                    ids.add(Integer.parseInt(value.trim()));
                }
            } catch (NumberFormatException e) {
                throw new Refusal("参数错误: " + name);
            }
            return ids;
        }

        /** The course of the path. */
        Course course() {
            Course course = courses.get(courseId);
            if (course == null) {
                throw new Refusal("课程不存在");
            }
            return course;
        }

        /** The catalog of catalogId, within the course of the path. */
        Cat catalog() {
            Course course = course();
            Cat cat = catalogs.get(intParam("catalogId"));
            if (cat == null || banks.get(cat.bankId).courseId != course.id) {
                throw new Refusal("目录不存在");
            }
            return cat;
        }

        /** The question of the named parameter, within the course of the path. */
        Question question(String name) {
            Course course = course();
            Question q = questions.get(intParam(name));
            if (q == null || courseOf(q) != course.id) {
                throw new Refusal("题目不存在");
            }
            return q;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return buffer.toByteArray();
        }
    }

    /* ------------------------------------ data ------------------------------------ */

    private static class Seed {
        Client client;
        List<User> users;
        List<Course> courses;
        List<Cat> catalogs;
        List<Question> questions;
        List<SeedNote> notes;
    }

    private static class Client {
        String id;
        String secret;
    }

    private static class User {
        int userId;
        String userName;
        String password;
        String nickName;
        List<Integer> courseIds = new ArrayList<>();
        transient Set<Integer> joined = new LinkedHashSet<>();
    }

    private static class Course {
        int id;
        String title;
        List<Bank> banks;
    }

    private static class Bank {
        int id;
        String name;
        transient int courseId;
        transient List<Cat> roots = new ArrayList<>();
    }

    private static class Cat {
        int id;
        int bankId;
        int parentId;
        String title;
        transient List<Cat> children = new ArrayList<>();
        transient List<Question> questions = new ArrayList<>();
    }

    private static class Question {
        int id;
        int catalogId;
        int baseQuestionType;
        String complexBody;
        String complexExplanation;
        List<SubQuestion> subQuestions;
    }

    /** Serialized as is: BaseQuestionType, SubjectQuestionTypeTitle, Body, Explanation, Options, Answer. */
    private static class SubQuestion {
        int baseQuestionType;
        String subjectQuestionTypeTitle;
        String body;
        String explanation;
        List<String> options;
        String answer;
    }

    private static class SeedNote {
        int userId;
        int questionId;
        String content;
        long createTime;
    }

    private static class Note {
        final String content;
        final long createTime;

        Note(String content, long createTime) {
            this.content = content;
            this.createTime = createTime;
        }
    }

    private static class Answer {
        final boolean right;
        final long costSeconds;

        Answer(boolean right, long costSeconds) {
            this.right = right;
            this.costSeconds = costSeconds;
        }
    }

    private static class Feedback {
        final int userId;
        final int courseId;
        final String content;
        final String contact;

        Feedback(int userId, int courseId, String content, String contact) {
            this.userId = userId;
            this.courseId = courseId;
            this.content = content;
            this.contact = contact;
        }
    }
}
