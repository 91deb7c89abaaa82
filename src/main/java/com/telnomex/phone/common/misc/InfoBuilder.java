/*
 * Collects text in an in-memory buffer through chained calls that add formatted lines, dashed
 * section headers and plain lines, and toString returns everything written so far. print reuses
 * the pattern stored by format, so format has to be called before print.
 */
package com.telnomex.phone.common.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 运行信息拼接
 */
public class InfoBuilder
{
    private StringWriter sw = new StringWriter();

    private PrintWriter pw = new PrintWriter(sw);

    private String format;


    public static InfoBuilder create()
    {
        return new InfoBuilder();
    }

    public InfoBuilder format(String format)
    {
        this.format = format;
        return this;
    }

    public InfoBuilder print(Object... args)
    {
        pw.printf(format, args);
        return this;
    }

    public InfoBuilder section(String title)
    {
        pw.append(title);
        // Pads the title with dashes to 60 characters in total, so "Net" gets 57 dashes and a
        // title of 60 or more characters gets none.
        for (int i = 0; i < (60 - title.length()); i++) {
            pw.append("-");
        }
        pw.append("\n");
        return this;
    }

    public InfoBuilder println(Object s)
    {
        pw.println(s);
        return this;
    }

    @Override
    public String toString()
    {
        return sw.toString();
    }

}
