package unnamed;

public final class PermissionFlags {

	public final boolean getFlag01() {
		return flag01;
	}

	public final void setFlag01(boolean flag) {
		this.flag01 = flag;
	}

	public final boolean getFlag02() {
		return flag02;
	}

	public final void setFlag02(boolean flag) {
		this.flag02 = flag;
	}

	public final boolean getFlag03() {
		return flag03;
	}

	public final void setFlag03(boolean flag) {
		this.flag03 = flag;
	}

	public final boolean getFlag04() {
		return flag04;
	}

	public final void setFlag04(boolean flag) {
		this.flag04 = flag;
	}

	public final boolean getFlag05() {
		return flag05;
	}

	public final void setFlag05(boolean flag) {
		this.flag05 = flag;
	}

	public final boolean getFlag06() {
		return flag06;
	}

	public final void setFlag06(boolean flag) {
		this.flag06 = flag;
	}

	public final boolean getFlag07() {
		return flag07;
	}

	public final void setFlag07(boolean flag) {
		this.flag07 = flag;
	}

	public final boolean getFlag08() {
		return flag08;
	}

	public final void setFlag08(boolean flag) {
		this.flag08 = flag;
	}

	public final boolean getFlag09() {
		return flag09;
	}

	public final void setFlag09(boolean flag) {
		this.flag09 = flag;
	}

	public final boolean getFlag10() {
		return flag10;
	}

	public final void setFlag10(boolean flag) {
		this.flag10 = flag;
	}

	public final boolean getFlag11() {
		return flag11;
	}

	public final void setFlag11(boolean flag) {
		this.flag11 = flag;
	}

	public final boolean getFlag12() {
		return flag12;
	}

	public final void setFlag12(boolean flag) {
		this.flag12 = flag;
	}

	public final boolean getFlag13() {
		return flag13;
	}

	public final void setFlag13(boolean flag) {
		this.flag13 = flag;
	}

	public final boolean getFlag14() {
		return flag14;
	}

	public final void enableFlag14(boolean flag) {
		flag14 = true;
	}

	public final boolean getFlag15() {
		return flag15;
	}

	public final void enableFlag15(boolean flag) {
		flag15 = true;
	}

	public final boolean getFlag16() {
		return flag16;
	}

	public final void enableFlag16(boolean flag) {
		flag16 = true;
	}

	private boolean flag01 = false;
	private boolean flag02 = false;
	private boolean flag03 = false;
	private boolean flag04 = false;
	private boolean flag05 = false;
	private boolean flag06 = false;
	private boolean flag07 = false;
	private boolean flag08 = false;
	private boolean flag09 = false;
	private boolean flag10 = false;
	private boolean flag11 = false;
	private boolean flag12 = false;
	private boolean flag13 = false;
	private boolean flag14 = false;
	private boolean flag15 = false;
	private boolean flag16 = false;

	public PermissionFlags() {
		super();
	}

}
