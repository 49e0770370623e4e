package com.qihoo.jiagu.util;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.crash.CrashReporter;
import com.qihoo.jiagu.crash.util.DigestUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.LoggerFactory;

public class Log {
    // 日志级别
    private static final int INFO = 20;
    private static final int WARN = 30;
    private static final int ERROR = 40;
    private static final int EXCEPTION = 50;

    private static final HashMap<String, Logger> loggers = new HashMap<>();

    // 获取系统属性
    private static final String propertyValue = System.getProperty(DigestUtil.decode(""));
    // 判断属性值是否包含指定字符串
    private static final boolean propertyMatches = propertyValue.toLowerCase().contains(CrashReporter.decode(""));

    // 根据条件设置字符编码
    private static final Charset charset;

    static {
        if (propertyMatches && !EnvFlags.productionEnv) {
            charset = Charset.forName("");
        } else {
            charset = StandardCharsets.UTF_8;
        }
    }

    public static void warnCaller(String msg, Object... args) {
        if (EnvFlags.testEnv) {
            Logger logger = getLogger(Log.callerElement());
            if (StringUtils2.isBlank(msg)) {
                logger.atWarn().log(CrashReporter.decode(""), args);
            } else {
                logger.atWarn().log(msg, args);
            }
        }
    }

    public static void info(String msg) {
        Log.log2(INFO, msg);
    }

    public static void exception(Throwable t, String msg) {
        Log.log2(EXCEPTION, msg, t);
    }

    private static void writeToFile(String msg) {
        String dir = GlobalConfig.APP_DIR + File.separator + "log" + File.separator;
        File f = new File(dir);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        String path = dir + "" + (new SimpleDateFormat(DigestUtil.decode("")).format(new Date(System.currentTimeMillis()))) + "";
        FileUtil.writeBytes(msg.getBytes(), new File(path), true);
    }

    // 添加 FileAppender
    private static void attachFileAppender(Logger logger, LoggerContext lc) {
        FileAppender fileAppender = (FileAppender) logger.getAppender(DigestUtil.decode(""));
        if (fileAppender == null) {
            fileAppender = new FileAppender();
            fileAppender.setContext(lc);
            fileAppender.setName(CrashReporter.decode(""));
            PatternLayoutEncoder pe = createEncoder(lc);
            pe.start();

            fileAppender.setEncoder(pe);
        }
        fileAppender.setFile(GlobalConfig.APP_DIR + "log" + File.separator + "");
        fileAppender.start();
        logger.addAppender(fileAppender);
    }

    private static Logger getLogger(LoggerContext context) {
        String loggerName = CrashReporter.decode("");
        if (loggers.get(loggerName) != null) {
            return loggers.get(loggerName);
        }
        final Logger logger = context.getLogger(loggerName);
        loggers.put(loggerName, logger);
        return logger;
    }

    public static void infoFormatted(String msg, Object... args) {
        Log.log2(INFO, msg, args);
    }

    private static StackTraceElement callerElement() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement callerStackTraceElement = null;
        for (StackTraceElement e : stack) {
            String cn = e.getClassName();
            if (StringUtils2.isBlankString(cn, true)) {
                continue;
            }
            if (cn.contains(DigestUtil.decode("")) || cn.contains(CrashReporter.decode(""))) {
                callerStackTraceElement = e;
            }
        }
        if (callerStackTraceElement != null) {
            return callerStackTraceElement;
        }

        return stack[3];
    }

    private static void log2(final int level, String msg, Object... args) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

        if (!EnvFlags.testEnv) {
            try {
                JoranConfigurator configurator = new JoranConfigurator();
                configurator.setContext(lc);

                Logger logger = getLogger(lc);

                attachFileAppender(logger, lc);

                switch (level) {
                    case WARN:
                        logger.atWarn().log(msg, args);
                        break;
                    case ERROR:
                        logger.atError().log(msg, args);
                        break;
                    case EXCEPTION:
                        Throwable throwable = (Throwable) args[0];

                        String s = throwable.toString() + " " + Arrays.toString(throwable.getStackTrace());

                        logger.atError().log(msg + " " + s);
                        break;
                    default:
                        logger.atInfo().log(msg, args);
                }
            } catch (Exception e) {
                System.err.println("" + e.toString());

                // 创建一个SimpleDateFormat对象来格式化日期和时间
                SimpleDateFormat sdf = new SimpleDateFormat(CrashReporter.decode(""));

                // 获取当前时间
                Date date = new Date(System.currentTimeMillis());

                // 格式化当前时间并输出为字符串
                StringBuffer stringBuffer = new StringBuffer(sdf.format(date)).append(DigestUtil.decode(""));

                switch (level) {
                    case WARN:
                        stringBuffer.append(CrashReporter.decode("")).append(String.format(msg, args));
                        break;
                    case ERROR:
                        stringBuffer.append(DigestUtil.decode("")).append(String.format(msg, args));
                        break;
                    case EXCEPTION:
                        Throwable throwable = (Throwable) args[0];

                        String s = throwable.toString() + " " + Arrays.toString(throwable.getStackTrace());
                        stringBuffer.append(CrashReporter.decode("")).append(s);
                        break;
                    default:
                        stringBuffer.append(DigestUtil.decode("")).append(String.format(msg, args));
                }

                if (level < ERROR) {
                    System.out.println(stringBuffer); // 输出日志内容
                } else {
                    System.err.println(stringBuffer); // 输出日志内容
                }

                // 写入到文件
                writeToFile(stringBuffer.toString());
            }
        } else {
            Logger logger = lc.getLogger(CrashReporter.decode(""));

            attachFileAppender(logger, lc);

            switch (level) {
                case WARN:
                    warnCaller(msg, args);
                    break;
                case ERROR:
                    errorCaller(msg, args);
                    break;
                case EXCEPTION:
                    Throwable throwable = (Throwable) args[0];
                    errorWithTags(throwable, msg);
                    break;
                default:
                    infoCaller(msg, args);
            }
        }
    }

    public static void warnFormatted(String msg, Object... args) {
        Log.log2(WARN, msg, args);
    }

    private static void attachConsoleAppender(Logger logger, LoggerContext lc) {
        ConsoleAppender<ILoggingEvent> consoleAppender = (ConsoleAppender<ILoggingEvent>) logger.getAppender(DigestUtil.decode(""));
        if (consoleAppender == null) {
            consoleAppender = new ConsoleAppender<>();
            consoleAppender.setName(CrashReporter.decode(""));
            consoleAppender.setImmediateFlush(true); // 启用立即刷新
            // 使用PatternLayoutEncoder设置输出格式和编码
            PatternLayoutEncoder pe = createEncoder(lc);
            pe.start();

            consoleAppender.setEncoder(pe);
            consoleAppender.start();
            logger.addAppender(consoleAppender);
        }
    }

    public static void exceptionFormatted(Throwable t, String msg, Object... args) {
        Log.log2(EXCEPTION, msg, t, args);
    }

    // 创建PatternLayoutEncoder并设置pattern和charset
    private static PatternLayoutEncoder createEncoder(LoggerContext lc) {
        PatternLayoutEncoder pe = new PatternLayoutEncoder();
        pe.setPattern(CrashReporter.decode(""));
        pe.setCharset(charset);
        pe.setContext(lc);
        return pe;
    }

    public static void warn(String msg) {
        Log.log2(WARN, msg);
    }

    public static void exception(Throwable t) {
        Log.log2(EXCEPTION, "", t);
    }

    // 根据StackTraceElement获取Logger
    private static Logger getLogger(StackTraceElement ste) {
        String className = ste.getClassName();
        if (loggers.get(className) != null) {
            return loggers.get(className);
        }
        final Logger logger = (Logger) LoggerFactory.getLogger(className);
        loggers.put(className, logger);
        return logger;
    }

    public static void infoCaller(String msg, Object... args) {
        if (EnvFlags.testEnv) {
            Logger logger = getLogger(callerElement());
            if (StringUtils2.isBlank(msg)) {
                logger.atInfo().log(DigestUtil.decode(""), args);
            } else {
                logger.atInfo().log(msg, args);
            }
        }
    }

    public static void error(String msg) {
        Log.log2(ERROR, msg);
    }

    public static void errorCaller(String msg, Object... args) {
        if (EnvFlags.testEnv) {
            Logger logger = getLogger(callerElement());
            if (StringUtils2.isBlank(msg)) {
                logger.atError().log(DigestUtil.decode(""), args);
            } else {
                logger.atError().log(msg, args);
            }
        }
    }

    public static void errorWithTags(Throwable e, String... tags) {
        if (EnvFlags.testEnv) {
            Logger logger = getLogger(callerElement());

            String s = e.toString() + " " + Arrays.toString(e.getStackTrace());
            if (tags.length > 0) {
                if (!StringUtils2.isBlank(tags[0])) {
                    logger.atError().log(tags[0] + "", s);
                } else {
                    logger.atError().log(s);
                }
            } else {
                logger.atError().log(s);
            }
        }
    }

    public static void errorFormatted(String msg, Object... args) {
        Log.log2(ERROR, msg, args);
    }

    public static void logInfo(Throwable t, String msg) {
        Log.log2(INFO, msg, t);
    }

    public static void logWarn(String msg) {
        Log.log2(WARN, msg);
    }

    public static void logWarnFormatted(String msg, Object... args) {
        Log.log2(WARN, msg, args);
    }

    public static void debug(String msg, Object... args) {
        Log.log2(INFO, msg, args);
    }

    public static void debugFormatted(String msg, Object... args) {
        Log.log2(INFO, msg, args);
    }

    public static void error(Throwable t, String msg) {
        Log.log2(EXCEPTION, msg, t);
    }

    public static void exception(Throwable t, String[] tags) {
        Log.log2(EXCEPTION, tags.length > 0 ? tags[0] : "", t);
    }
}
