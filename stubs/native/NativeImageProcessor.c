/* Stand-in for the photo-filter library's native library, which ImageEditActivity loads with
   System.loadLibrary("NativeImageProcessor"). The filters of the stand-in Filter class work in
   Java, so this library holds nothing. */
