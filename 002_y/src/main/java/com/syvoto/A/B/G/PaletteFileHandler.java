/*
 * Describes palette files for a file chooser by pairing the "PaletteFileDescription" text with the
 * "graphml" extension; both file methods pass the file's name through com.syvoto.A.Q.M.ā, and the
 * last one also passes the file itself.
 */
package com.syvoto.A.B.G;

import com.syvoto.A.I_2;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PaletteFileHandler
  implements f
{
  private static final String DESCRIPTION_KEY = "PaletteFileDescription";

  @NotNull
  public com.syvoto.A.K.K ā()
  {
    I_2 localI_2 = com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.Palette");
    return new com.syvoto.A.K.K(localI_2.ā("PaletteFileDescription"), "graphml");
  }

  @NotNull
  public String ā(@NotNull File paramFile)
  {
    return com.syvoto.A.Q.M.ā(paramFile.getName());
  }

  public void ā(@NotNull com.syvoto.A.X.X paramX, @NotNull File paramFile)
  {
    com.syvoto.A.Q.M.ā(com.syvoto.A.Q.M.ā(paramFile.getName()), paramFile);
  }
}
