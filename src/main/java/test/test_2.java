/*
 * Runs the sm2 asyAlg file routines in sequence against files in the working directory: it signs
 * one file with a version tag and verifies that sign file against a second source file, then
 * verifies a separately supplied sign file. It finishes by printing the source and other info
 * parsed back from the first sign file. Either checked exception skips all remaining steps and
 * prints a stack trace.
 */
package test;

import exception.CodeException;
import exception.InvalidInputException;

import sm2.asyAlg;

public class test_2 {

	public static void main(String[] args) {
		asyAlg ag = new asyAlg();

			try {
				System.out.println("===========================》Asy Algorithm test start");
				String signSourceFilePath = "signSourceFile.txt";
				byte[] fileVersion = "01".getBytes();			// 签名版本
				String signFilePath = "signFile.txt";
				boolean result = false;
				result = ag.fileSign(signSourceFilePath, fileVersion, signFilePath);
				if (result)
					System.out.println("fileSign success");
				else 
					System.out.println("fileSign faild");
				
				String verifySourceFilePath = "verifySourceFile.txt";
				byte[] version = ag.fileVerify(signFilePath, verifySourceFilePath);
				System.out.println("version = " + new String(version));
				// This line prints only if fileVerify returned without throwing.
				System.out.println("fileVerify success");
				
				
				System.out.println("");
				System.out.println("c_signFile use java program to verify");
				String c_signFilePath = "c-signFile";
				String c_verifySourceFilePath = "c-verifysourceFile";
				byte[] c_version = ag.fileVerify(c_signFilePath, c_verifySourceFilePath);
				System.out.println("c_version = " + new String(c_version));
				System.out.println("c_signfile Verifysuccess");
				
				
		    	// parse signFile
				String source = ag.parseSignFileToSourceFile(signFilePath);
		    	System.out.println("parseSignFileToSourceFile source: ");
		    	System.out.println(source);
		    	// Both parse calls read signFilePath, the file written by fileSign above, not
		    	// c-signFile.
		    	String otherInfo = ag.parseSignFileToOtherInfo(signFilePath);
		    	System.out.println("parseSignFileToSourceFile otherInfo: ");
		    	System.out.println(otherInfo);
			} catch (InvalidInputException e1) {
				e1.printStackTrace();
			} catch (CodeException e) {
				e.printStackTrace();
			}

	}


}
