/*
 * Plain stand-in for the device's native iconv library. BCardBarcodeScan loads "iconv" in a static
 * block; on this host nothing in it is called, so the library only has to exist. The build compiles
 * this file with gcc into libiconv.so, which the test run finds through java.library.path.
 */
int iconv_stand_in(void) {
	return 0;
}
