/*
 * Reads a whole file into bytes, passes them through the outer ig's f and then ig.access$3700, and
 * returns true unless the outcome is code 1 and a.i is unset.
 */
package u.aly;

import com.umeng.analytics.h;

import java.io.File;
import java.io.FileInputStream;

class ih implements h.b
{

    final ig a;

    ih(ig outer)
    {
        a = outer;
    }

    @Override
    public void a(File file)
    {
    }

    @Override
    public boolean b(File file)
    {
        byte data[];
        FileInputStream stream = null;
        try
        {
            try
            {
                stream = new FileInputStream(file);
                data = gc.b(stream);
            }
            finally
            {
                // Runs even when opening or reading throws, so stream may still be null here.
                gc.c(stream);
            }
            data = a.f.a(data);
            int i;
            if (data == null)
            {
                // A null result from a.f.a skips access$3700 and counts as code 1.
                i = 1;
            } else
            {
                i = ig.access$3700(a, data);
            }
            if (i == 2 && a.e.h())
            {
                a.e.g();
            }
            if (a.i || i != 1)
            {
                return true;
            } else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // Any failure, including a read error, returns false.
            return false;
        }
    }

    @Override
    public void c(File file)
    {
        a.e.f();
    }
}
