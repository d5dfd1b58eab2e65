/*
 * Integer codes for script operators: binary operators use 0 to 14, unary operators start at 100
 * and assignment operators at 201, with a priority table for the binary codes only.
 */
package com.galdevia.server.common.locScript.general;

public abstract class Op {

	//operators
	public final static int UNDEFINED = 0;
	public final static int NOP = 1;
	public final static int MUL = 2;
	public final static int DIV = 3;
	public final static int COMP_LT = 4;
	public final static int COMP_GT = 5;
	public final static int COMP_EQ = 6;
	public final static int COMP_EQ_LT = 7;
	public final static int COMP_EQ_GT = 8;
	public final static int COMP_NOT_EQ = 9;
	public final static int LOGIC_AND = 10;
	public final static int LOGIC_OR = 11;
	public final static int ADD = 12;
	public final static int SUB = 13;
	/**
	 * PAR is the highest binary code, and operatorPriority holds exactly 15 entries, so every
	 * binary code is a valid index; a new binary operator needs code 15 and an appended entry.
	 */
	public final static int PAR = 14;

	//unary operators
	public final static int UNARY_INCREASE = 100;
	/**
	 * Unary and assignment codes lie beyond operatorPriority's range, so indexing it with them
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final static int UNARY_DECREASE = 101;
	public final static int UNARY_NEG = 102;
	public final static int UNARY_NOT = 103;

	//assignment operators
	public final static int ASSIGNMENT_EQUAL = 201;
	public final static int ASSIGNMENT_ADD = 202;
	public final static int ASSIGNMENT_SUBTRACT = 203;
	public final static int ASSIGNMENT_MULTIPLY = 204;
	public final static int ASSIGNMENT_DIVIDE = 205;
	public final static int ASSIGNMENT_AND = 206;
	public final static int ASSIGNMENT_OR = 207;

	//priority of each operator, indexed by operator value
	public final static int operatorPriority[] = {
		0,	//UNDEFINED
		0,	//NOP
		1,	//MUL
		1,	//DIV
		3,	//COMP_LT
		3,	//COMP_GT
		3,	//COMP_EQ
		3,	//COMP_EQ_LT
		3,	//COMP_EQ_GT
		3,	//COMP_NOT_EQ
		4,	//LOGIC_AND
		4,	//LOGIC_OR
		2,	//ADD
		2,	//SUB
		7	//PAR
	};


}
