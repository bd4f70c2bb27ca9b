package unnamed;

public final class ZipTemplateData extends KeyCipher
{
   private final byte[] dataA;
   private final byte[] dataB;
   private final byte[] dataC;

   public ZipTemplateData()
   {
      // placeholder for the packaged key data
      dataA = new byte[81];
      // placeholder for the packaged key data
      dataB = new byte[81];
      // placeholder for the packaged key data
      dataC = new byte[113];
      initCodec(dataA, dataB, dataC);
   }
}
